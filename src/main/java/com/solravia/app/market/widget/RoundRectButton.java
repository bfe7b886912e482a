package com.solravia.app.market.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.solravia.app.market.R;
import com.solravia.app.market.util.DrawableUtils;

/**
 * A button drawn as a rounded rectangle in one of five styles: 1 outlined blue (install), 2 and 4
 * the downloading looks of 1 or 5 and of 3 (outlined, so a progress fill shows behind the text),
 * 3 solid orange (the recommend header), 5 solid blue (emphasised: upgrade, open). Pressed and
 * disabled states darken or grey the colours.
 */
@SuppressLint("AppCompatCustomView")
public class RoundRectButton extends TextView {
    /** The style last set. */
    protected int baseStyle = 1;
    protected float radius;

    public RoundRectButton(Context context) {
        this(context, null);
    }

    public RoundRectButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundRectButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Read before setStyle, which builds the background with it.
        radius = getResources().getDimension(R.dimen.button_radius);
        setGravity(Gravity.CENTER);
        // Applies the default style 1, so the button has a background from construction.
        setStyle(baseStyle);
    }

    public void setStyle(int style) {
        baseStyle = style;
        // Styles 3 and 4 are orange and all others blue; any style other than 3 or 5 is drawn
        // outlined.
        boolean orange = style == 3 || style == 4;
        int main = color(orange ? R.color.button_orange : R.color.button_blue);
        int pressed = color(orange ? R.color.button_orange_pressed : R.color.button_blue_pressed);
        int disabled = color(R.color.button_disabled);
        int white = color(R.color.white);
        DrawableUtils.StateDrawableBuilder background = new DrawableUtils.StateDrawableBuilder().setRadius(radius);
        // The first matching state wins: the disabled set comes first, and the empty set matches
        // everything else.
        int[][] states = {{-android.R.attr.state_enabled}, {}};
        if (style == 3 || style == 5) {
            background.setSolidColors(main, pressed, disabled);
            // Solid styles keep white text, enabled or not.
            setTextColor(new ColorStateList(states, new int[]{white, white}));
        } else {
            background.setStrokeWidth(1).setStrokeColors(main, white, pressed, white, disabled, white);
            // Outlined styles colour the text like the stroke, and grey it when disabled.
            setTextColor(new ColorStateList(states, new int[]{disabled, main}));
        }
        setBackground(background.build());
    }

    private int color(int id) {
        return ContextCompat.getColor(getContext(), id);
    }
}
