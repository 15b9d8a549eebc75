package z5;

/**
 * The conversion result of a white page capture.
 */
public class WhitePageConversionResult extends ConversionResult {

    public interface Converter<T extends WhitePageConversionResult> extends ConversionResult.Converter<T> {
    }
}
