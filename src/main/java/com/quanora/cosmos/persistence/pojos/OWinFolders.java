package com.quanora.cosmos.persistence.pojos;

/**
 * Gives the folders of a Windows system.
 */
public class OWinFolders {

    /**
     * Gets Windows' common application data folder from the environment: ProgramData, else
     * ALLUSERSPROFILE.
     * @return the common application data folder, or null when neither variable is set
     */
    public static String getCommonAppDataFolder() {
        String folder = System.getenv("ProgramData");
        if (folder == null || folder.length() == 0) {
            folder = System.getenv("ALLUSERSPROFILE");
        }
        return folder;
    }
}
