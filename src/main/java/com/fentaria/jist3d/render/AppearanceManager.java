package com.fentaria.jist3d.render;

import java.util.ArrayList;
import java.util.List;

/**
 * Shares appearances: asked for an appearance, it returns the first registered one equal to it,
 * or registers and returns the appearance itself. Shapes that end up with one instance let the
 * renderer skip state changes between them (it compares appearances by identity).
 * <p>
 * Registered appearances stay mutable and are compared as they are at the time of each request,
 * so a change made to a shared instance applies to every shape holding it.
 */
public class AppearanceManager
{
    /** The process-wide manager behind getManagerAppearanceInstance. */
    private static final AppearanceManager systemManager = new AppearanceManager();

    private final List<Appearance> appearances = new ArrayList<Appearance>();

    public AppearanceManager()
    {
        super();
    }

    /**
     * Shares the appearance through the process-wide manager.
     * @return the registered appearance equal to it, or the appearance itself
     */
    public static Appearance getManagerAppearanceInstance(Appearance appearance)
    {
        return systemManager.getAppearanceInstance(appearance);
    }

    /**
     * @return the registered appearance equal to it, or the appearance itself, now registered
     */
    public synchronized Appearance getAppearanceInstance(Appearance appearance)
    {
        final int count = appearances.size();
        for (int i = 0; i < count; i++)
        {
            Appearance registered = appearances.get(i);
            if (registered.equals(appearance))
                return registered;
        }
        appearances.add(appearance);
        return appearance;
    }
}
