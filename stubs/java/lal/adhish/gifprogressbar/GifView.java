// Stand-in for the gifprogressbar library's GifView: shows the drawable it is given and starts it when it animates.
package lal.adhish.gifprogressbar;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifView extends ImageView {

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (getDrawable() instanceof Animatable) ((Animatable) getDrawable()).start();
    }
}
