package app.tracking;

///
/// This interface defines the enum of supported AR engines.
///
public interface ArEngines {
       /**
        * These are the engine kinds the tracking layer can be configured for.
        */
       public enum EngineType {
        VUFORIA_ENGINE,
        METAIO_ENGINE,
        WIKITUDE_ENGINE,
        ARKIT_ENGINE,
        ARCORE_ENGINE,
        BRIDGE_ENGINE
    }
}
