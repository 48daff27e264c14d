package icons;

import android.content.Context;
import android.graphics.drawable.Icon;

import androidx.core.graphics.drawable.IconCompat;

public final class IconHelper {

    public static Icon toIcon(IconCompat icon, Context context) {
        return icon.toIcon(context);
    }
}
