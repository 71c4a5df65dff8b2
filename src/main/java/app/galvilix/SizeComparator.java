/*
 * Orders sizes by ascending height only; width is ignored and the activity argument is not kept.
 */
package app.galvilix;

import android.util.Size;

import java.util.Comparator;

public class SizeComparator implements Comparator<Size>
{
    public SizeComparator(CameraActivity activity)
    {
    }

    @Override
    public int compare(Size size1, Size size2)
    {
        return size1.getHeight() - size2.getHeight();
    }
}
