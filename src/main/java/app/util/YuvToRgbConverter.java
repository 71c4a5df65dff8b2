package app.util;

import android.content.Context;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;

// YUV_420_888 -> RGB with RenderScript; FrameProcessor fills the buffer and the allocations on the first frame
@SuppressWarnings("deprecation")
public class YuvToRgbConverter {
    public byte[] yuvBuffer;
    public int pixelCount;
    public RenderScript renderScript;
    public Allocation inputAllocation, outputAllocation;
    public ScriptIntrinsicYuvToRGB yuvToRgbIntrinsic;

    public YuvToRgbConverter(Context context) {
        renderScript = RenderScript.create(context);
        yuvToRgbIntrinsic = ScriptIntrinsicYuvToRGB.create(renderScript, Element.U8_4(renderScript));
    }
}
