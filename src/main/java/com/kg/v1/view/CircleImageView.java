/*
 * Draws the image as a circle filled through a BitmapShader, with an optional stroked border ring
 * and an optional shadow circle behind it. Each image setter turns its input into a bitmap and
 * calls updateShader. updateShader rebuilds the paints, the two radii and the shader matrix from
 * the current view size, and onSizeChanged runs it again once the size is known. The ImageView
 * constructor can call the image setters before setup has run, so updateShader only records
 * pendingSetup until ready is set, and setup then builds the shader. The scale type is fixed at
 * CENTER_CROP, and other scale types or adjustViewBounds(true) throw.
 */
package com.kg.v1.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.lanveto.player.R;
import com.briledex.v1.utils.DensityUtils;

/**
 *集成了边框功能的圆边图片
 *
 */
public class CircleImageView extends ImageView {

	/**
	 * Colour handed to setShadowLayer in updateShader.
	 */
	private final int shadowColor=0x33000000;
	/**
	 * Radius of the border ring and the shadow circle, both centred on the view.
	 */
	private float outerRadius;
	/**
	 * Radius of the circle filled with the image, computed from imageRect.
	 */
	private float imageRadius;
	/**
	 * One dip in pixels, used as the shadow's y offset and subtracted twice from both radii when
	 * showShadow is on. It stays 0 with the one-argument constructor.
	 */
	private int shadowRadius;
	private static final ScaleType defaultScaleType = ScaleType.CENTER_CROP;

    private static final Bitmap.Config defaultBitmapConfig = Bitmap.Config.ARGB_8888;

    /**
     * Area the bitmap is scaled into: the view bounds, inset by borderWidth unless borderOverlay
     * is set.
     */
    private final RectF imageRect = new RectF();
    private final RectF viewRect = new RectF();
    private final Matrix shaderMatrix = new Matrix();
    private final Paint imagePaint = new Paint();
    private final Paint borderPaint = new Paint();
    private final Paint shadowPaint = new Paint();

    private int borderColor = Color.BLACK;
    private int borderWidth = 0;
    private Bitmap bitmap;
    private BitmapShader shader;
    private int bitmapWidth;
    private int bitmapHeight;
    private ColorFilter colorFilter;

    /**
     * Set by setup; until then updateShader only sets pendingSetup.
     */
    private boolean ready;
    private boolean pendingSetup;
    /**
     * When true the image is not inset, so the border ring is painted over the image's outer edge.
     */
    private boolean borderOverlay;
    private boolean showShadow;

    /**
     * Built in code, with no attributes: no border, no shadow, and shadowRadius left at 0.
     */
    public CircleImageView(Context context) {
        super(context);
        
        setup();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);

        borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
        borderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK);
        borderOverlay = a.getBoolean(R.styleable.CircleImageView_border_overlay, false);
        showShadow=a.getBoolean(R.styleable.CircleImageView_showShadow, false);
        a.recycle();
        
        // Set before setup so that a pending updateShader already uses the shadow offset.
        shadowRadius=DensityUtils.dip2px(getContext(), 1);
        setup();
    }

 
    /**
     * Converts the drawable to the bitmap the shader paints. A BitmapDrawable hands back its own
     * bitmap. A ColorDrawable has no intrinsic size, so it is drawn into a 2x2 bitmap, which the
     * CLAMP shader stretches to one flat colour. Other drawables without an intrinsic size are
     * drawn into the same 2x2 bitmap. Other drawables are drawn at their intrinsic
     * size. On OutOfMemoryError it returns null and no image is drawn.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
        	Bitmap b=((BitmapDrawable) drawable).getBitmap();
            return b;
        }
        try{
        	Bitmap bitmap=null;
        	if(drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0){
        		bitmap=Bitmap.createBitmap(2, 2,defaultBitmapConfig);
        	}else{
        		bitmap=Bitmap.createBitmap(drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight(),defaultBitmapConfig);	
        	}
        	
        	 Canvas canvas = new Canvas(bitmap);
             drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
             drawable.draw(canvas);
             return bitmap;
        }catch(OutOfMemoryError e){
        	return null;
        }
    }

    private void setup() {
    	// setShadowLayer on shapes is only honoured in software rendering on hardware-accelerated
    	// views, so the view uses a software layer.
    	setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Calls the superclass directly, skipping this class's setScaleType override.
        super.setScaleType(defaultScaleType);
        ready = true;

        if (pendingSetup) {
            updateShader();
            pendingSetup = false;
        }
    }

    private void updateShader() {
        // Reached from ImageView's constructor before setup has run; the rebuild is deferred until
        // setup.
        if (!ready) {
            pendingSetup = true;
            return;
        }

        // With no bitmap the previous shader and radii are left unchanged.
        if (bitmap == null) {
            return;
        }
        shadowPaint.setShadowLayer(4.0f, 0.0f, shadowRadius, shadowColor);
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        imagePaint.setAntiAlias(true);
        imagePaint.setShader(shader);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);

        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();

        // Before layout the width and height are 0, so the radii come out negative here;
        // onSizeChanged rebuilds them with the real size.
        viewRect.set(0, 0, getWidth(), getHeight());

        // Example: a 100x100 view, border 4, shadow on, shadowRadius 3 gives min(100-4-6,
        // 100-4-6)/2 = 45. Without the shadow it is 48, and a 4 px stroke centred on 48 spans 46
        // to 50.
        outerRadius = (Math.min( (viewRect.height()-borderWidth-(showShadow?(shadowRadius*2):0)) / 2.0f, (viewRect.width() - borderWidth-(showShadow?(shadowRadius*2):0)) / 2.0f));
        imageRect.set(viewRect);
      
        // Example: with no overlay a 100x100 view and border 4 give a 92x92 imageRect starting at
        // (4, 4). With overlay it stays 100x100.
        if (!borderOverlay) {
            imageRect.inset(borderWidth, borderWidth);
            
        }

        // Continuing the example: 92/2 gives 46 with no shadow, which meets the stroke's inner
        // edge at 46. With the shadow it gives 46-6 = 40.
        imageRadius = (Math.min(imageRect.height() / 2.0f-(showShadow?(shadowRadius*2):0), imageRect.width() / 2.0f-(showShadow?(shadowRadius*2):0)));
        
        updateShaderMatrix();
        invalidate();
    }

    /**
     * Sets the shader matrix to centre-crop the bitmap into imageRect: scale it until it covers
     * both sides, then centre the overflow.
     */
    private void updateShaderMatrix() {
        float scale;
        float dx = 0;
        float dy = 0;

        shaderMatrix.set(null);

        // Compares aspect ratios by cross-multiplying. A bitmap that is relatively wider is scaled
        // to the rect's height and shifted left. Example: a 200x100 bitmap into 92x92 gives scale
        // 0.92, a width of 184 and dx = -46.
        if (bitmapWidth * imageRect.height() > imageRect.width() * bitmapHeight) {
            scale = imageRect.height() / bitmapHeight;
            dx = (imageRect.width() - bitmapWidth * scale) * 0.5f;
        } else {
            scale = imageRect.width() / bitmapWidth;
            dy = (imageRect.height() - bitmapHeight * scale) * 0.5f;
        }

        shaderMatrix.setScale(scale, scale);
        // The offset gets 0.5 added and is truncated to whole pixels, then moved by imageRect's
        // left and top so the bitmap lines up with the inset rect rather than the view's corner.
        shaderMatrix.postTranslate((int) (dx + 0.5f) + imageRect.left, (int) (dy + 0.5f) + imageRect.top);
        
        // Without the local matrix the shader would paint the bitmap unscaled from the view's
        // top-left corner.
        shader.setLocalMatrix(shaderMatrix);
        
    }
    
    @Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}
     /**
      * Builds a new view with the one-argument constructor, so border and shadow settings are not
      * carried over. It shares the same drawable and passes the same LayoutParams object. Any
      * exception is swallowed, and then null or a partly set view is returned.
      */
     public View copy(){
    	 CircleImageView icon=null;
    	 try{
    		 icon=new CircleImageView(getContext());
 	    	icon.setImageDrawable(getDrawable());
 	    	icon.setScaleType(defaultScaleType);
 	    	icon.setLayoutParams(getLayoutParams());
 	    	icon.setId((int)Math.random()*100);
    	 }catch(Exception e){
    		 
    	 }
   
    	return icon;
    }

    public int getBorderColor() {
        return borderColor;
    }

  

    public int getBorderWidth() {
        return borderWidth;
    }

    @Override
    public ScaleType getScaleType() {
        return defaultScaleType;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn while no drawable is set, including the border and shadow.
        if (getDrawable() == null) {
            return;
        }
        // The shadow circle is painted first so that the image and border cover it. The centres
        // use integer division, so an odd width or height centres half a pixel left or up.
        if(showShadow){
        	canvas.drawCircle(getWidth() / 2, getHeight() / 2, outerRadius, shadowPaint);
        }
         
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, imageRadius, imagePaint);
        // A zero border width skips the ring, since a zero-width stroke would still draw a
        // hairline.
        if (borderWidth != 0) {
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, outerRadius, borderPaint);
        }
       
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The radii and shader matrix depend on the view size, so they are rebuilt on every size
        // change.
        updateShader();
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        // Only true is rejected; false is accepted and ignored.
        if (adjustViewBounds) {
            throw new IllegalArgumentException("adjustViewBounds not supported.");
        }
    }

    /**
     * Only the paint colour changes, because the geometry does not depend on it, so no shader
     * rebuild is needed.
     */
    public void setBorderColor(int borderColor) {
        if (borderColor == this.borderColor) {
            return;
        }

        this.borderColor = borderColor;
        borderPaint.setColor(this.borderColor);
        invalidate();
    }

    public void setBorderColorResource(int borderColorRes) {
        setBorderColor(getContext().getResources().getColor(borderColorRes));
    }

    /**
     * Overlay changes imageRect and imageRadius, so the whole shader is rebuilt.
     */
    public void setBorderOverlay(boolean borderOverlay) {
        if (borderOverlay == this.borderOverlay) {
            return;
        }

        this.borderOverlay = borderOverlay;
        updateShader();
    }

    public void setBorderWidth(int borderWidth) {
        if (borderWidth == this.borderWidth) {
            return;
        }

        this.borderWidth = borderWidth;
        updateShader();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // Identity comparison: an equal but distinct filter still replaces the old one. The filter
        // goes on imagePaint, not on the drawable.
        if (cf == colorFilter) {
            return;
        }

        colorFilter = cf;
        imagePaint.setColorFilter(colorFilter);
        invalidate();
    }


    @Override
    public void setImageBitmap(Bitmap bm) {
        // The superclass call comes first so getDrawable() is non-null, which onDraw requires
        // before it draws anything.
        super.setImageBitmap(bm);
        this.bitmap = bm;
        updateShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        this.bitmap = drawableToBitmap(drawable);
        updateShader();
    }

    @Override
    public void setImageResource(int resId) {
        // The superclass resolves the resource, so the bitmap is built from the drawable it
        // stored.
        super.setImageResource(resId);
        this.bitmap = drawableToBitmap(getDrawable());
        updateShader();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        this.bitmap = drawableToBitmap(getDrawable());
        updateShader();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // CENTER_CROP is accepted without effect, because the scale type is already fixed in
        // setup.
        if (scaleType != defaultScaleType) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }
}
