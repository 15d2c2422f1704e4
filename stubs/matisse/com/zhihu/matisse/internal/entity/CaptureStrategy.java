// Stand-in for Matisse com.zhihu.matisse.internal.entity.CaptureStrategy: where a captured photo would be stored
// (the picker stand-in offers no camera, so nothing reads it).
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {
    public CaptureStrategy(boolean isPublic, String authority, String directory) {
    }
}
