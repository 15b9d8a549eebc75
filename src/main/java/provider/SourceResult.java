package provider;

/** What opening a source gives back. */
public class SourceResult {
}
