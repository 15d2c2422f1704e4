// Stand-in for the preview library's com.previewlibrary.GPreviewBuilder: starts GPreviewActivity with the pictures
// (extra KEY_DATA, ArrayList<Parcelable>), the index to show (KEY_POSITION) and the indicator type (KEY_TYPE).
package com.previewlibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import com.previewlibrary.enitity.IThumbViewInfo;
import java.util.ArrayList;
import java.util.List;

public final class GPreviewBuilder {
    public static final String KEY_DATA = "imagePaths", KEY_POSITION = "position", KEY_TYPE = "type";

    public enum IndicatorType { Dot, Number }

    private final Activity activity;
    private final Intent intent;

    private GPreviewBuilder(Activity activity) {
        this.activity = activity;
        intent = new Intent(activity, GPreviewActivity.class);
    }

    public static GPreviewBuilder from(Activity activity) { return new GPreviewBuilder(activity); }

    public <T extends IThumbViewInfo> GPreviewBuilder setData(List<T> list) {
        intent.putParcelableArrayListExtra(KEY_DATA, new ArrayList<Parcelable>(list));
        return this;
    }

    public GPreviewBuilder setCurrentIndex(int index) { intent.putExtra(KEY_POSITION, index); return this; }

    public GPreviewBuilder setType(IndicatorType type) { intent.putExtra(KEY_TYPE, type); return this; }

    /**
     * This stub only starts the activity, while the library's start also turns off the window
     * animation with overridePendingTransition(0, 0).
     */
    public void start() { activity.startActivity(intent); }
}
