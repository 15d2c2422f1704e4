// Stand-in for the preview library's screen com.previewlibrary.GPreviewActivity (declared in the app manifest): shows
// the picture at KEY_POSITION full screen through ZoomMediaLoader's loader (gif paths through displayGifImage), in a
// small Fragment because the loader takes one, with a "n/total" or dot indicator; a tap closes it.
package com.previewlibrary;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.previewlibrary.enitity.IThumbViewInfo;
import com.previewlibrary.loader.IZoomMediaLoader;
import com.previewlibrary.loader.MySimpleTarget;
import java.util.ArrayList;
import java.util.Locale;

public class GPreviewActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PictureFragment()).commit();
        }
    }

    /**
     * Shows only the picture at KEY_POSITION, without paging or zooming, unlike the library's
     * screen, which pages through every picture in KEY_DATA; a position outside the list leaves
     * just the black background, closed by a tap.
     */
    public static class PictureFragment extends Fragment {
        private ImageView image;
        private String url;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Intent intent = requireActivity().getIntent();
            ArrayList<Parcelable> list = intent.getParcelableArrayListExtra(GPreviewBuilder.KEY_DATA);
            int index = intent.getIntExtra(GPreviewBuilder.KEY_POSITION, 0), count = list == null ? 0 : list.size();
            FrameLayout root = new FrameLayout(requireContext());
            root.setBackgroundColor(Color.BLACK);
            image = new ImageView(requireContext());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            root.addView(image, new FrameLayout.LayoutParams(-1, -1));
            root.setOnClickListener(v -> requireActivity().finish());
            image.setOnClickListener(v -> requireActivity().finish());
            if (index >= 0 && index < count) {
                url = ((IThumbViewInfo) list.get(index)).getUrl();
                if (count > 1) {
                    TextView indicator = new TextView(requireContext());
                    indicator.setTextColor(Color.WHITE);
                    StringBuilder dots = new StringBuilder();
                    for (int i = 0; i < count; i++) dots.append(i == index ? '●' : '○');
                    boolean number = intent.getSerializableExtra(GPreviewBuilder.KEY_TYPE) == GPreviewBuilder.IndicatorType.Number;
                    indicator.setText(number ? String.format(Locale.ROOT, "%d/%d", index + 1, count) : dots);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                    params.bottomMargin = (int) (24 * getResources().getDisplayMetrics().density);
                    root.addView(indicator, params);
                }
            }
            return root;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            IZoomMediaLoader loader = ZoomMediaLoader.getInstance().getLoader();
            if (url == null || loader == null) return;
            MySimpleTarget target = new MySimpleTarget() {
                @Override
                public void onResourceReady() { }

                @Override
                public void onLoadFailed(Drawable errorDrawable) { if (errorDrawable != null) image.setImageDrawable(errorDrawable); }
            };
            if (url.toLowerCase(Locale.ROOT).endsWith(".gif")) loader.displayGifImage(this, url, image, target);
            else loader.displayImage(this, url, image, target);
        }

        @Override
        public void onStop() {
            super.onStop();
            IZoomMediaLoader loader = ZoomMediaLoader.getInstance().getLoader();
            if (loader != null) loader.onStop(this);
        }
    }
}
