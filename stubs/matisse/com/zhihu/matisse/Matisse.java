// Stand-in for Matisse com.zhihu.matisse.Matisse: the picker is the system image-pick intent (see SelectionCreator).
// obtainPathResult reads the result Intent: a String list extra EXTRA_RESULT_SELECTION_PATH if present, else the
// clipData / data Uris, each as its file path (file:// or plain path) or else as the Uri string (content://...,
// which Glide loads); only the first maxSelectable are kept (the system picker does not enforce it).
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {
    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";
    public static final String EXTRA_MAX_SELECTABLE = "extra_max_selectable";
    static int sMaxSelectable;
    final Activity activity;

    private Matisse(Activity activity) { this.activity = activity; }

    public static Matisse from(Activity activity) { return new Matisse(activity); }

    public SelectionCreator choose(Set<MimeType> mimeTypes) { return new SelectionCreator(this, mimeTypes); }

    public static List<String> obtainPathResult(Intent data) {
        List<String> paths = new ArrayList<>();
        if (data == null) return paths;
        ClipData clip = data.getClipData();
        if (data.getStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH) != null) {
            paths.addAll(data.getStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH));
        } else if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) if (clip.getItemAt(i).getUri() != null) paths.add(path(clip.getItemAt(i).getUri()));
        } else if (data.getData() != null) {
            paths.add(path(data.getData()));
        }
        return sMaxSelectable > 0 && paths.size() > sMaxSelectable ? new ArrayList<>(paths.subList(0, sMaxSelectable)) : paths;
    }

    private static String path(Uri uri) {
        return uri.getScheme() == null || "file".equals(uri.getScheme()) ? uri.getPath() : uri.toString();
    }
}
