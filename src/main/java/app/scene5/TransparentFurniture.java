package app.scene5;

/**
 * A piece of furniture whose materials are refreshed through its group once attributes such as
 * blending or texture rotation change. app.modular.Modular is the same thing: its group is the
 * modular root and its refresh is the rebuild.
 */
public interface TransparentFurniture {
    TransparentFurniture getGroup();

    void refresh();
}
