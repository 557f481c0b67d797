package com.kwad.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;

/**
 * Applies the app's fonts, loaded from the assets named by each Font.
 */
public class FontsUtil {

    /**
     * Each font and the asset file it is loaded from.
     */
    public static enum Font {
        ARIAL("fonts/arial.ttf", Typeface.NORMAL),
        ARIAL_BOLD("fonts/arial_bold.ttf", Typeface.BOLD),
        MYRIAD_PRO("fonts/myriad_pro.ttf", Typeface.NORMAL);

        private final String assetPath;
        private final int style;

        Font(String assetPath, int style) {
            this.assetPath = assetPath;
            this.style = style;
        }

        public String getAssetPath() {
            return assetPath;
        }
    }

    private static FontsUtil instance;

    private final Context context;

    // Typefaces are loaded once and shared
    private final HashMap<Font, Typeface> typefaces = new HashMap<Font, Typeface>();

    private FontsUtil(Context context) {
        this.context = context;
    }

    public static synchronized FontsUtil getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != appContext) {
            instance = new FontsUtil(appContext);
        }
        return instance;
    }

    /**
     * A TextView (Button, EditText, RadioButton, ...) gets the font. A ViewGroup passes it on to
     * every text view inside it, at any depth. Other views are left as they are.
     */
    public void setTypeface(View view, Font font) {
        if (view == null) {
            return;
        }
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(getTypeface(font));
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setTypeface(group.getChildAt(i), font);
            }
        }
    }

    /**
     * A font whose asset cannot be loaded falls back to the system font of the same style.
     */
    private synchronized Typeface getTypeface(Font font) {
        Typeface typeface = typefaces.get(font);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), font.getAssetPath());
            } catch (RuntimeException e) {
                KwadLog.log("FontsUtil", "font not loaded: " + font.getAssetPath());
                typeface = Typeface.defaultFromStyle(font.style);
            }
            typefaces.put(font, typeface);
        }
        return typeface;
    }
}
