import javax.microedition.media.Manager;

/**
 * Background music over javax.microedition.media: one looping MIDI player for a resource.
 */
public final class Music {
    private javax.microedition.media.Player player;

    public Music(String path) {
        try {
            player = Manager.createPlayer(EquipmentCanvas.openResource(null, path), "audio/midi");
            player.setLoopCount(-1);
            player.realize();
        } catch (Exception e) {
            // A device without MIDI keeps the game silent.
            player = null;
        }
    }

    public void play() {
        try {
            if (player != null)
                player.start();
        } catch (Exception e) {
        }
    }

    public void pause() {
        try {
            if (player != null)
                player.stop();
        } catch (Exception e) {
        }
    }
}
