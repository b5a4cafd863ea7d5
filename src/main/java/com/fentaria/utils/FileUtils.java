package com.fentaria.utils;

/**
 * File-name helpers.
 */
public final class FileUtils
{
    private FileUtils()
    {
    }

    /**
     * Returns the bare file name: the directories (either separator) and the last extension are
     * dropped. For example "anims/jetpack_fly.dae" gives "jetpack_fly", "a.b.c" gives "a.b" and a
     * name without a dot is returned as it is.
     */
    public static String getFileNameWithoutExtension(String path)
    {
        int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        String name = path.substring(slash + 1);
        int dot = name.lastIndexOf('.');
        // A leading dot (".hidden") is part of the name, not an extension.
        if (dot > 0)
        {
            name = name.substring(0, dot);
        }
        return name;
    }
}
