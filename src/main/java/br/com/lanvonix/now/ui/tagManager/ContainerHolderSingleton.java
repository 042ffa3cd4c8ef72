package br.com.lanvonix.now.ui.tagManager;

import com.google.android.gms.tagmanager.ContainerHolder;

/**
 * Keeps the tag manager's container holder loaded at start-up for the life of the process.
 */
public class ContainerHolderSingleton {

    private static ContainerHolder containerHolder;

    private ContainerHolderSingleton() {
    }

    public static void setContainerHolder(ContainerHolder holder) {
        containerHolder = holder;
    }
}
