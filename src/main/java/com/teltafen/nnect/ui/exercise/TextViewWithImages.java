/*
 * Renders text in which tags of the form [img src=name/] are shown as drawable images looked up by
 * resource name. Every setText call remembers the raw text, passes a spannable version through
 * addImages and hands that to the base view. onLayout repeats the same step with the current line
 * height. An XML attribute chooses whether images are scaled to a square one line high or kept at
 * their own size.
 */
package com.teltafen.nnect.ui.exercise;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.teltafen.nnect.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextViewWithImages extends AppCompatTextView {
    private static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();
    /**
     * Raw text from the last setText call, kept so that onLayout can rebuild the image spans.
     */
    private CharSequence text;
    private boolean resize = false;

    public TextViewWithImages(Context context) {
        super(context);
    }

    public TextViewWithImages(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 0 of the styleable is read as the resize flag. It defaults to false when absent,
        // which is also what the one-argument constructor leaves.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextViewWithImagesAttr, 0, 0);
        resize = a.getBoolean(0, false);
        a.recycle();
    }

    public TextViewWithImages(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextViewWithImagesAttr, 0, 0);
        resize = a.getBoolean(0, false);
        a.recycle();
    }

    // Replaces [img src=name/] tags with the matching drawable
    private static boolean addImages(Context context, Spannable spannable, int lineHeight, boolean shouldResize) {
        // Matches the literal tag text around a name made of letters, digits and underscores.
        // Group 1 is that name, which is then used as a drawable resource name.
        Pattern refImg = Pattern.compile("\\Q[img src=\\E([a-zA-Z0-9_]+?)\\Q/]\\E");
        boolean hasChanges = false;

        Matcher matcher = refImg.matcher(spannable);
        while (matcher.find()) {
            boolean set = true;
            // Image spans lying wholly inside the tag are removed so the tag can be spanned again
            // with current sizes. A span that reaches outside the tag leaves this match untouched.
            for (ImageSpan span : spannable.getSpans(matcher.start(), matcher.end(), ImageSpan.class)) {
                if (spannable.getSpanStart(span) >= matcher.start()
                        && spannable.getSpanEnd(span) <= matcher.end()) {
                    spannable.removeSpan(span);
                } else {
                    set = false;
                    break;
                }
            }
            String resName = spannable.subSequence(matcher.start(1), matcher.end(1)).toString().trim();
            int id = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());

            if (set) {
                hasChanges = true;
                ImageSpan span;
                if (shouldResize) {
                    Drawable d = context.getResources().getDrawable(id);
                    d.mutate();
                    // With resizing, the image becomes a square of lineHeight pixels, aligned to
                    // the bottom of the text line.
                    d.setBounds(0, 0, lineHeight, lineHeight);
                    span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
                } else {
                    span = new ImageSpan(context, id);
                }
                spannable.setSpan(span, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return hasChanges;
    }
    private static Spannable getTextWithImages(Context context, CharSequence text, int lineHeight, boolean resize) {
        // The text is wrapped in a Spannable so that image spans can be attached to it.
        Spannable spannable = spannableFactory.newSpannable(text);
        addImages(context, spannable, lineHeight, resize);
        return spannable;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        this.text = text;
        // The text is always stored as SPANNABLE, whatever type the caller asks for, because the
        // result carries image spans.
        super.setText(getTextWithImages(getContext(), text, getLineHeight(), resize), BufferType.SPANNABLE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The text is rebuilt after each layout because getLineHeight can change once the view is
        // measured, and resized images depend on it.
        super.setText(getTextWithImages(getContext(), text, getLineHeight(), resize), BufferType.SPANNABLE);
    }
}
