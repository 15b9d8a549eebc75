package font;

/** Makes the fonts of the 2D overlay (registered with the app's providers). */
public interface FontFactory {
    Font create(Font.TextFontConfig config);
}
