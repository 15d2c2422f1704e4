// Stand-in for Matisse com.zhihu.matisse.SelectionCreator: forResult starts Intent.ACTION_GET_CONTENT (type image/*,
// EXTRA_MIME_TYPES from choose(), EXTRA_ALLOW_MULTIPLE when more than one may be picked, maxSelectable in
// Matisse.EXTRA_MAX_SELECTABLE) with startActivityForResult. Settings that only shape Matisse's own screen (theme,
// countable, capture, grid size, orientation, thumbnail scale, engine, preview) are accepted and have no effect there.
package com.zhihu.matisse;

import android.content.Intent;
import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import java.util.Set;

public final class SelectionCreator {
    private final Matisse matisse;
    private final Set<MimeType> mimeTypes;
    private int maxSelectable = 1;

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
        this.matisse = matisse;
        this.mimeTypes = mimeTypes;
    }

    public SelectionCreator theme(int themeId) { return this; }

    public SelectionCreator countable(boolean countable) { return this; }

    public SelectionCreator capture(boolean enable) { return this; }

    public SelectionCreator captureStrategy(CaptureStrategy captureStrategy) { return this; }

    public SelectionCreator maxSelectable(int maxSelectable) { this.maxSelectable = maxSelectable; return this; }

    public SelectionCreator gridExpectedSize(int size) { return this; }

    public SelectionCreator restrictOrientation(int orientation) { return this; }

    public SelectionCreator thumbnailScale(float scale) { return this; }

    public SelectionCreator imageEngine(ImageEngine imageEngine) { return this; }

    public SelectionCreator showPreview(boolean showPreview) { return this; }

    public void forResult(int requestCode) {
        String[] types = new String[mimeTypes.size()];
        int i = 0;
        for (MimeType type : mimeTypes) types[i++] = type.toString();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_MIME_TYPES, types)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1)
                .putExtra(Matisse.EXTRA_MAX_SELECTABLE, maxSelectable);
        Matisse.sMaxSelectable = maxSelectable;
        matisse.activity.startActivityForResult(intent, requestCode);
    }
}
