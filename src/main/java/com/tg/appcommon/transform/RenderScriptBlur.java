package com.tg.appcommon.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * Gaussian blur on the RenderScript intrinsic; one RenderScript context for the app. Throws
 * RSRuntimeException where RenderScript is unavailable, and callers fall back to FastBlur.
 */
public class RenderScriptBlur {

    private static RenderScriptBlur instance;

    private final RenderScript renderScript;

    private RenderScriptBlur(Context context) {
        renderScript = RenderScript.create(context.getApplicationContext());
    }

    public static synchronized RenderScriptBlur getInstance(Context context) {
        if (instance == null) {
            instance = new RenderScriptBlur(context);
        }
        return instance;
    }

    /**
     * Blurs bitmap in place; radius is clamped to the intrinsic's range 1..25.
     */
    public Bitmap blur(Bitmap bitmap, int radius) {
        Allocation input = Allocation.createFromBitmap(renderScript, bitmap);
        Allocation output = Allocation.createTyped(renderScript, input.getType());
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        script.setRadius(Math.max(1, Math.min(25, radius)));
        script.setInput(input);
        script.forEach(output);
        output.copyTo(bitmap);
        input.destroy();
        output.destroy();
        script.destroy();
        return bitmap;
    }
}
