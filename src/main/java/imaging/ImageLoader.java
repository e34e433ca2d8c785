package imaging;

import android.content.Context;
import android.widget.ImageView;

/** Puts an image (a drawable resource) into an ImageView: with(context).newRequest().load(id).into(view). */
public class ImageLoader {

    private int resourceId;

    public static ImageLoader with(Context context) {
        return new ImageLoader();
    }

    public ImageLoader newRequest() {
        return this;
    }

    public ImageLoader load(int resourceId) {
        this.resourceId = resourceId;
        return this;
    }

    public void into(ImageView view) {
        view.setImageResource(resourceId);
    }
}
