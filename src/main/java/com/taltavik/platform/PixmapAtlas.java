/*
 * Builds a texture atlas at runtime. Images from internal files, or given pixmaps, are packed by
 * PixmapPacker into RGBA8888 pages, then the atlas is refreshed with mipmap or linear filtering
 * according to Bitmap.useMipMaps. Regions are named by file path or the given name, and a name
 * already in the atlas is not packed again. getRegion packs on first lookup, and dispose leaves
 * the object unusable.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.ObjectSet;

public class PixmapAtlas
{
    public PixmapPacker packer;
    public TextureAtlas atlas;
    public boolean loaded = false;
    public String name;

    public PixmapAtlas(String fullName, int pageWidth, int pageHeight, int padding, boolean duplicateBorder, boolean skylineStrategy)
    {
        this.name = fullName;
        // skylineStrategy picks the Skyline packing strategy over Guillotine.
        packer = new PixmapPacker(pageWidth, pageHeight, Pixmap.Format.RGBA8888, padding, duplicateBorder, skylineStrategy ? new PixmapPacker.SkylineStrategy() : new PixmapPacker.GuillotineStrategy());
        atlas = new TextureAtlas();
    }

    public TextureAtlas.AtlasRegion getRegion(String file)
    {
        TextureAtlas.AtlasRegion region = atlas.findRegion(file);
        if (region == null)
        {
            // The pixmap can be disposed right after packing because the packer draws it into its
            // own page.
            Pixmap pixmap = new Pixmap(Gdx.files.internal(file));
            packer.pack(file, pixmap);
            pixmap.dispose();
            // The atlas is refreshed after every pack so the new region is findable; the last
            // argument enables mipmap generation.
            if(Bitmap.useMipMaps)
                packer.updateTextureAtlas(atlas, Texture.TextureFilter.MipMapLinearNearest, Texture.TextureFilter.MipMapLinearNearest, true); // Mipmapping!
            else
                packer.updateTextureAtlas(atlas, Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false);

            region = atlas.findRegion(file);
        }
        return region;
    }

    public String getName()
    {
        return name;
    }

    public void addImage(String fileName)
    {
        if(atlas.findRegion(fileName) == null)
        {
            Pixmap pixmap = new Pixmap(Gdx.files.internal(fileName));
            packer.pack(fileName, pixmap);
            pixmap.dispose();
            if(Bitmap.useMipMaps)
                packer.updateTextureAtlas(atlas, Texture.TextureFilter.MipMapLinearNearest, Texture.TextureFilter.MipMapLinearNearest, true); // Mipmapping!
            else
                packer.updateTextureAtlas(atlas, Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false);
        }
    }

    public void addPixmap(String name, Pixmap image)
    {
        if(atlas.findRegion(name) == null)
        {
            // The caller keeps ownership of the image, which is not disposed here.
            packer.pack(name, image);
            if(Bitmap.useMipMaps)
                packer.updateTextureAtlas(atlas, Texture.TextureFilter.MipMapLinearNearest, Texture.TextureFilter.MipMapLinearNearest, true); // Mipmapping!
            else
                packer.updateTextureAtlas(atlas, Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false);
        }
    }

    public void dispose()
    {
        atlas.dispose();
        packer.dispose();

        atlas = null;
        packer = null;
    }

    public void savePages(String folder)
    {
        int i = 0;
        // Writes each page as folder + index + ".png", so "out/" gives out/0.png, out/1.png; the
        // folder needs its trailing separator.
        ObjectSet.ObjectSetIterator it = atlas.getTextures().iterator();
        while(it.hasNext)
        {
            FileHandle file = new FileHandle(folder + i++ + ".png");
            Texture texture = (Texture) it.next();
            if (!texture.getTextureData().isPrepared())
                texture.getTextureData().prepare();

            PixmapIO.writePNG(file, texture.getTextureData().consumePixmap());
        }
    }
}
