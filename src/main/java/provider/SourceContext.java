package provider;

/** What a source is opened with (the request a Source answers). */
public class SourceContext {
}
