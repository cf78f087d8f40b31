/*
 * Plain record of container settings whose identity is its key alone. equals and hashCode both use
 * only key, so two instances with the same key are equal, and collide in hashed collections,
 * whatever their other fields hold. key must be set before either method is called, since both
 * dereference it.
 */
package com.taltavik.newgameproject.cafe;

public class ContainerInfo
{
    public int priority;
    public boolean looping;
    public boolean active;
    public boolean enabled;
    public int[] slotIds;

    public String key;
    public String nameA;
    public String nameB;
    public String nameC;
    public String nameD;
    public String nameE;
    public int frameCount;
    public int columnCount;
    public boolean flipY;
    public boolean flipX;
    public int[] levelIds;
    public int levelIndex;
    public int[] levelCounts;
    public float posX;
    public float posY;
    public float posZ;
    public float[] weightsA;
    public float[] weightsB;
    public int[] indexesA;
    public int[] indexesB;
    public String[] tagsA;
    public String[] tagsB;
    public String[] levelNamesA;
    public String[] levelNamesB;
    public String[] levelNamesC;

    public String label;
    public String title;
    public float speed;
    public float delay;

    @Override
    public boolean equals(Object obj)
    {
        if(obj instanceof ContainerInfo)
        {
            ContainerInfo other = (ContainerInfo) obj;
            return key.equals(other.key);
        }

        return false;
    }

    @Override
    public int hashCode()
    {
        return key.hashCode();
    }
}
