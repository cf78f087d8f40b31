/*
 * Built in one of two ways: from a folder, loading the atlas and skeleton data at once, or from an
 * atlas and data already loaded. dispose() hands the atlas release to the render thread and clears
 * every reference right away.
 */
package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.attachments.AtlasAttachmentLoader;
import com.taltavik.platform.Bitmap;

/**
 * A loaded Spine skeleton: its atlas and skeleton data. The folder holds skeleton.atlas (with its
 * page skeleton.png) and skeleton.json, or skeleton.skel when there is no JSON. Folders may be
 * written with '\' and with or without a trailing '/'.
 */
public class SkeletonResources {
    public TextureAtlas atlas;
    public SkeletonData data;
    public AtlasAttachmentLoader attachmentLoader;
    public String name = "";
    public String path = "";
    public float scale = 1;

    public SkeletonResources(String folder, float scale) {
        // Normalizes the folder, e.g. spine\hero becomes spine/hero/.
        String dir = folder.replace('\\', '/');
        if (!dir.endsWith("/")) {
            dir = dir + "/";
        }
        this.path = dir;
        // The name starts as the normalized folder, and setName can replace it.
        this.name = dir;
        this.scale = scale;
        atlas = Bitmap.loadAtlas(dir + "skeleton.atlas");
        // The loader finds attachment regions in this atlas, so the atlas is loaded before the
        // skeleton data.
        attachmentLoader = new AtlasAttachmentLoader(atlas);
        FileHandle json = Gdx.files.internal(dir + "skeleton.json");
        if (json.exists()) {
            SkeletonJson reader = new SkeletonJson(attachmentLoader);
            // Scale is applied while reading, so the data holds scaled sizes; another scale needs
            // another SkeletonResources.
            reader.setScale(scale);
            data = reader.readSkeletonData(json);
        } else {
            // The binary file is read only when there is no skeleton.json.
            SkeletonBinary reader = new SkeletonBinary(attachmentLoader);
            reader.setScale(scale);
            data = reader.readSkeletonData(Gdx.files.internal(dir + "skeleton.skel"));
        }
    }

    /**
     * path and name stay empty and scale stays 1; with a null atlas no attachment loader is made.
     */
    public SkeletonResources(TextureAtlas atlas, SkeletonData data) {
        this.atlas = atlas;
        this.data = data;
        if (atlas != null) {
            attachmentLoader = new AtlasAttachmentLoader(atlas);
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public void dispose() {
        if (atlas != null) {
            // The atlas goes into a final local because the field is cleared below, before the
            // render thread runs the disposal.
            final TextureAtlas disposed = atlas;
            Bitmap.onRenderThread(() -> {
                disposed.dispose();
                return null;
            });
        }
        atlas = null;
        data = null;
        attachmentLoader = null;
    }
}
