package assets;

/**
 * Marker class that ships with the game's assets: set as CosmicResource.loaderClass, its class
 * loader, the one that loaded the game jar, finds the assets by their relative paths, e.g.
 * "levels/level1.lvl".
 */
public final class JarLoader {

    private JarLoader() {
    }
}
