package app.tracking;

/// Configuration for tracking system including engine selection and initialization
public interface TrackingConfig {
                 /**
                  * The engine is typed as ArEngines, the interface that holds EngineType.
                  */
                 ArEngines engineType();
                 Initialization initialization();
}
