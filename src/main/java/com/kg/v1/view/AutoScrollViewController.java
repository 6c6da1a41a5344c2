package com.kg.v1.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirovex.v1.model.CommentBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Comment ticker over a playing video: every two seconds the next comment comes in at the bottom
 * and the oldest of the lines shown goes; after the last comment it starts over, when there are
 * more comments than lines.
 */
public class AutoScrollViewController extends LinearLayout implements Runnable {

    private static final int MAX_LINES = 3;
    private static final long INTERVAL = 2000;

    private final List<CommentBean> commentList = new ArrayList<>();
    private int nextIndex;
    private boolean scrolling;

    public AutoScrollViewController(Context context) {
        this(context, null);
    }

    public AutoScrollViewController(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setCommentList(List<CommentBean> comments) {
        commentList.clear();
        commentList.addAll(comments);
        nextIndex = 0;
    }

    public boolean hasCommentList() {
        return !commentList.isEmpty();
    }

    /** Shows the comment next. */
    public void addComment(CommentBean comment) {
        commentList.add(nextIndex, comment);
        if (scrolling) {
            removeCallbacks(this);
            run();
        }
    }

    public void startScroll() {
        setVisibility(VISIBLE);
        scrolling = true;
        removeCallbacks(this);
        run();
    }

    public void stopScroll() {
        scrolling = false;
        removeCallbacks(this);
        removeAllViews();
        setVisibility(GONE);
    }

    public void pause() {
        removeCallbacks(this);
    }

    public void resume() {
        if (scrolling) {
            removeCallbacks(this);
            postDelayed(this, INTERVAL);
        }
    }

    public void clear() {
        stopScroll();
        commentList.clear();
        nextIndex = 0;
    }

    @Override
    public void run() {
        if (commentList.isEmpty()) {
            return;
        }
        if (nextIndex >= commentList.size()) {
            // starts over only when there are more comments than lines shown
            if (commentList.size() <= MAX_LINES) {
                return;
            }
            nextIndex = 0;
        }
        CommentBean comment = commentList.get(nextIndex++);
        TextView line = new TextView(getContext());
        line.setTextColor(0xFFFFFFFF);
        line.setText(comment.getNickname() + ": " + comment.getContent());
        addView(line);
        if (getChildCount() > MAX_LINES) {
            removeViewAt(0);
        }
        postDelayed(this, INTERVAL);
    }
}
