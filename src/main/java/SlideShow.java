/*
 * Plays the slides named in GameConfig.logoImages in order on a white screen, then hands over to
 * Main.self.showCover. paint is called once per frame and draws the current slide through
 * drawSlide until frameCount reaches framesPerSlide. After that it advances index and resets the
 * count. Past the last slide it clears the names and sets finished. finish ends the show early,
 * and the finished flag keeps showCover from being called twice.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SlideShow {

    public Image image;
    public AnimatedSprite animation;
    public String[] slideNames = GameConfig.logoImages;
    public boolean[] shown;
    public byte index;
    public byte framesPerSlide = GameConfig.logoTime;
    public byte frameCount;
    public boolean finished;

    public SlideShow() {
        // shown records which slides have loaded their asset, so each file is loaded only on its
        // first draw.
        this.shown = new boolean[this.slideNames.length];
    }

    public final void finish() {
        // The guard makes repeated calls do nothing once the show has ended.
        if (!finished) {
            this.slideNames = null;
            this.finished = true;
            Main.self.showCover();
        }

    }

    private void drawSlide(Graphics g, int slide) {
        if (!this.shown[slide]) {
            // A .av slide becomes an AnimatedSprite centred on the screen.
            if (this.slideNames[slide].toLowerCase().endsWith(".av")) {
                this.animation = new AnimatedSprite();
                this.animation.loadFrames(this.slideNames[slide]);
                this.animation.setPosition(GlobalSettings.screenSize[0] / 2, GlobalSettings.screenSize[1] / 2);
            } else if (!this.slideNames[slide].toLowerCase().endsWith(".png") && !this.slideNames[slide].toLowerCase().endsWith(".gf")) {
            } else {
                // The loaded image replaces the previous slide's image reference.
                this.image = TextUtil.loadImage(this.slideNames[slide]);
                Object ref = null;
                long time = 0L;
                Object ref2 = null;
                EquipmentCanvas.onImageLoaded();
            }

            this.shown[slide] = true;
        }

        if (!this.slideNames[slide].toLowerCase().endsWith(".png") && !this.slideNames[slide].toLowerCase().endsWith(".gf")) {
            if (this.slideNames[slide].toLowerCase().endsWith(".av") && this.animation != null) {
                g.setColor(0);
                g.setClip(0, 0, GameCanvas.instance.width, GameCanvas.instance.height);
                g.fillRect(0, 0, GameCanvas.instance.width, GameCanvas.instance.height);
                this.animation.draw(g);
                // Only after the animation reaches its last frame does each paint count toward
                // framesPerSlide. The slide therefore lasts its full playback plus framesPerSlide
                // paints.
                if (this.animation.frameIndex >= this.animation.getFrameCount(0) - 1) {
                    ++this.frameCount;
                    return;
                }

                // The animation steps only on every third canvas frame, for example at
                // frameCounter 0 and 3 but not at 1, 2, 4 or 5.
                if (GameCanvas.instance.frameCounter % 3 != 0) {
                    return;
                }

                this.animation.nextFrame(false);
            }

        } else {
            if (this.image != null) {
                // Anchor 3 is HCENTER|VCENTER, so the image is centred on screenSize.
                g.drawImage(this.image, GlobalSettings.screenSize[0] / 2, GlobalSettings.screenSize[1] / 2, 3);
            }

            // Every paint of a still slide counts. With framesPerSlide at 30, the image shows for
            // 30 paints.
            ++this.frameCount;
        }
    }

    public final void paint(Graphics graphics) {
        graphics.setColor(0xFFFFFF);
        graphics.setClip(0, 0, GameCanvas.instance.width, GameCanvas.instance.height);
        graphics.fillRect(0, 0, GameCanvas.instance.width, GameCanvas.instance.height);
        // The whole canvas is cleared to white first, and then the clip is narrowed to screenSize
        // for the slide itself.
        graphics.setClip(0, 0, GlobalSettings.screenSize[0], GlobalSettings.screenSize[1]);
        if (!this.finished) {
            if (this.frameCount < this.framesPerSlide) {
                this.drawSlide(graphics, this.index);
            } else if (this.index < this.slideNames.length - 1) {
                ++this.index;
                this.frameCount = 0;
            } else {
                this.slideNames = null;
                this.finished = true;
                Main.self.showCover();
            }
        }

    }
}
