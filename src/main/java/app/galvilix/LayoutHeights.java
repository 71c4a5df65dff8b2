package app.galvilix;

// Heights of the top, middle and bottom bands of the face scan screen (FaceScanFragment.applyLayoutHeights)
public class LayoutHeights
{
    public int top, middle, bottom;
}
