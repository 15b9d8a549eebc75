package provider;

/** A source of data that is opened on request: given the context it is asked in, the result. */
public interface Source {
    SourceResult open(SourceContext context);
}
