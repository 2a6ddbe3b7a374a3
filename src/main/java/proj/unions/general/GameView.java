/*
 * A view that loads a list of asset images once, when it is built. It draws them on each frame in
 * list order, each stretched to the view's full size, so later images cover earlier ones.
 */
package proj.unions.general;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws its asset images, in order, stretched over the whole view.
 */
public class GameView extends View
{
    private final List<Bitmap> mBitmaps = new ArrayList<Bitmap>();
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect mDst = new Rect();

    public GameView(Context context, AttributeSet attrs, String[] images)
    {
        super(context, attrs);
        for (String image : images)
        {
            try
            {
                InputStream is = context.getAssets().open(image);
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                is.close();
                // decodeStream returns null for data it cannot decode; such images are skipped
                // like missing ones, so the list may be shorter than the names given.
                if (bitmap != null)
                {
                    mBitmaps.add(bitmap);
                }
            }
            catch (IOException e)
            {
                L.d("GameView: no image " + image);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Reset on each draw so that a size change is followed; the Rect is reused rather than
        // made anew on every frame.
        mDst.set(0, 0, getWidth(), getHeight());
        for (Bitmap bitmap : mBitmaps)
        {
            canvas.drawBitmap(bitmap, null, mDst, mPaint);
        }
    }
}
