/*
 * Wraps an EditText and an error label, inflated from a layout into this RelativeLayout, and draws
 * a thin line along its bottom edge. setError vibrates once, shows the message with a shake
 * animation and turns the line to the error colour. hideError undoes this, but only while the
 * label is visible. After every text change the whole text is passed as a string to the optional
 * TextChangeListener. XML attributes set the hint, input type, maximum length, text size and
 * whether the line is drawn.
 */
package com.kg.v1.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmeza.commonview.R;

public class ErrorTipEdittext extends RelativeLayout {

	TextView errorTip;
	EditText editText;
	TextChangeListener listener;
	int normalLineColor;
	int errorLineColor;
	Paint linePaint;
	int lineHeight;

	/**
	 * Vibrator pattern: 0 ms wait, then 100 ms of vibration.
	 */
	private long vibratePattern[]={0,100};
	public ErrorTipEdittext(Context context) {
        this(context, null);
    }

	public ErrorTipEdittext(Context context, AttributeSet atrs) {
        this(context, atrs, 0);
    }

	public ErrorTipEdittext(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);//重写必须调用的super方法，否则会因为构造方法找不到而出错
		// The views must be inflated first, because readAttributes configures editText.
		initViews(context);
		readAttributes(context, attrs);
	}

	private void initViews(Context context) {
		// Inflating with attachToRoot true returns the root, so rootView is this view, with the
		// layout's children added to it.
		ViewGroup rootView = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.error_tip_edittext_layout, this, true);
	    editText = (EditText)rootView.findViewById(R.id.edit_content);
	    errorTip = (TextView) rootView.findViewById(R.id.error_tip_tv);

	    normalLineColor = ContextCompat.getColor(getContext(), R.color.edit_error_tip_bottom_line_normal_color);
	    errorLineColor = ContextCompat.getColor(getContext(), R.color.edit_error_tip_bottom_line_error_color);
	    lineHeight = getContext().getResources().getDimensionPixelSize(R.dimen.margin_0_5);
	    linePaint = new Paint();
	    // drawLine uses the stroke width as the line's thickness.
	    linePaint.setStrokeWidth(lineHeight);
	    linePaint.setStyle(Paint.Style.FILL);
	    linePaint.setColor(normalLineColor);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    // Called after every edit, including text set through setText.
                    listener.onTextChanged2(s.toString());
                }
            }
        });

	    invalidate();
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray attribute = context.obtainStyledAttributes(attrs, R.styleable.ErrorTipEdittext);
	    String hintString = attribute.getString(R.styleable.ErrorTipEdittext_hintContent);
	    editText.setHint(hintString);
	    String inputType = attribute.getString(R.styleable.ErrorTipEdittext_inputType);
	    if (inputType != null) {
	        setDefaultInputType(inputType);
	    }
	    boolean showBottomLine = attribute.getBoolean(R.styleable.ErrorTipEdittext_showBottomLine, true);
	    // A ViewGroup skips onDraw by default. Clearing willNotDraw is what makes the bottom line
	    // appear, and the line is shown unless the attribute is false.
	    setWillNotDraw(!showBottomLine);
	    int maxLength = attribute.getInt(R.styleable.ErrorTipEdittext_maxLength,-1);
	    // -1 means no limit. A maximum of 0 installs a filter that accepts no characters.
	    if(maxLength >= 0){
	    	InputFilter[] i={new InputFilter.LengthFilter(maxLength)};
	    	// Replaces any filters the EditText already had.
	    	editText.setFilters(i);
	    }
	    int textsize=attribute.getDimensionPixelSize(R.styleable.ErrorTipEdittext_textSize, -1);
	    // A size from XML is applied in pixels; otherwise the text is 17sp.
	    if(textsize>0){
		    editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
	    }else{
		    editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
	    }

	    attribute.recycle();
	}

	public void hideError(){
		// Does nothing unless the label is visible, so repeated calls do not steal focus again.
		if (errorTip.getVisibility() == VISIBLE){
			errorTip.setVisibility(GONE);
	        editText.requestFocus();

	        linePaint.setColor(normalLineColor);
	        invalidate();
		}
	}

	public void setError(String errorMsg){
		// Each call vibrates and restarts the shake, even when an error is already showing.
		vibrate2();
		errorTip.setVisibility(VISIBLE);
		errorTip.setText(errorMsg);
		Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
		errorTip.startAnimation(shake);

		linePaint.setColor(errorLineColor);
        invalidate();
	}

	public void setTextChangeListener(TextChangeListener l){
		listener = l;
	}

	public void vibrate2(){
	    Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
	    // A repeat index of -1 plays the pattern once.
	    v.vibrate(vibratePattern, -1);
	}


	public interface TextChangeListener{

	     void onTextChanged2(String s);
	}

	public void setHint(String hint) {
	    editText.setHint(hint);
	}

	public void setText(String content) {
		editText.setText(content);
		// Puts the cursor at the end. The length is read back from the field, after any input
		// filter has run.
		int len=editText.getText().length();
		editText.setSelection(len);
	}

	public void focusInput(){
		editText.requestFocus();
	}

	public void clearInputFocus(){
		editText.clearFocus();
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
	}

	public String getText() {
		return editText.getText().toString();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		 int width = getMeasuredWidth();
	     int height = getMeasuredHeight();
	     int paddingLeft = getPaddingLeft();
	     int paddingRight = getPaddingRight();
	     int paddingBottom = getPaddingBottom();

	     // The line sits lineHeight above the bottom padding. Example: height 120, bottom padding
	     // 0, lineHeight 2 gives y = 118, and the stroke centred there covers 117 to 119.
	     canvas.drawLine(paddingLeft, height - paddingBottom - lineHeight, width - paddingRight, height - paddingBottom - lineHeight ,linePaint);
	}

    /**
     * The match is exact and case-sensitive; any other string leaves the input type unchanged.
     */
    public void setDefaultInputType(String inputType) {
        if (inputType.equals("text")) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
        } else if (inputType.equals("email")) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else if (inputType.equals("password")) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // Hides the typed characters explicitly, since setInputType alone does not always
            // replace the transformation method.
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else if(inputType.equals("number")){
        	editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if(inputType.equals("phone")){
        	editText.setInputType(InputType.TYPE_CLASS_PHONE);
        }
    }
}
