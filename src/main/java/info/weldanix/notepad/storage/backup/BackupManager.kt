package info.weldanix.notepad.storage.backup

/**
 * Request codes for import and export; they must stay distinct.
 */
const val IMPORT_DATA_RQ = 101
const val EXPORT_DATA_RQ = 100

const val FOLDER_IMAGES_PATH = "/sysfiles/images"
