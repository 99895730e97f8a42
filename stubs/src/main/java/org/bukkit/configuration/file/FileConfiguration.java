// Stand-in of the Bukkit API, written for ColorGradient: settings read by dotted paths, such as
// "button.share.name" for the key name under share under button.
package org.bukkit.configuration.file;

import java.util.HashMap;
import java.util.Map;

public class FileConfiguration
{

    protected Map<?, ?> root = new HashMap<>();

    public String getString(String path, String def)
    {
        Object value = get(path);
        return value == null ? def : value.toString();
    }

    public int getInt(String path, int def)
    {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : def;
    }

    public long getLong(String path, long def)
    {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).longValue() : def;
    }

    private Object get(String path)
    {
        Object value = root;
        for (String key : path.split("\\."))
        {
            if (!(value instanceof Map))
            {
                return null;
            }
            // Keys stay as YAML parsed them, so a numeric key such as 1 misses the path "1", while
            // Bukkit makes every key a string.
            value = ((Map<?, ?>) value).get(key);
        }
        return value;
    }
}
