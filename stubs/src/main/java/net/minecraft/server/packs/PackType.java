package net.minecraft.server.packs;

/** Stand-in for Minecraft 1.20.1: the two kinds of pack and their root folders (getDirectory: plain name). */
public enum PackType {
    CLIENT_RESOURCES("assets");

    private final String directory;

    PackType(String directory) {
        this.directory = directory;
    }

    public String getDirectory() {
        return directory;
    }
}
