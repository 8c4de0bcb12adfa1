/*
 * Exports the old notes database into one archive. backupDataToPath reads notes, checklist items,
 * rubrics and images through DbHandler and turns them into File, ListItem, Image and MetaInfo
 * records with shifted ids. It writes each record as a JSON file into the shared cache directory
 * at pathToCache, copies the image media there, and then zipFileAtPath packs that directory. The
 * cache is wiped at the start of each backup, so all writes must follow that reset and zipping
 * must come last.
 */
package info.weldanix.notepad.storage.backup

import android.util.Log
import com.google.gson.GsonBuilder
import info.weldanix.notepad.App
import info.weldanix.notepad.Utils
import info.weldanix.notepad.storage.BlocknotePreferencesManager
import info.weldanix.notepad.storage.DbHandler
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedWriter
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.InputStream
import java.util.Date
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

const val IMPORT_DATA_RQ = 101
const val EXPORT_DATA_RQ = 100

const val FOLDER_IMAGES_PATH = "/sysfiles/images"

object BackupManager {

    /**
     * cachePath is a const, so its value is inlined here even though it is declared on the next
     * line.
     */
    private val pathToCache = App.get().applicationInfo.dataDir + cachePath
    private const val cachePath = "/cache_notes"
    const val archivePostfix = ".z.np"
    private const val archivePrefix = "/notepad_"

    /**
     * A JSON file is named by its record id plus one of these suffixes, e.g. 105.note.vj.np, so
     * the file name alone shows the record kind.
     */
    private const val typeJsonNote = ".note.vj.np"
    private const val typeJsonListItem = ".listitem.vj.np"
    private const val typeJsonImage = ".image.vj.np"
    private const val typeJsonMetaInfo = ".metainfo.vj.np"
    private const val typeJsonAlarm = ".alarm.vj.np"
    private const val typeJsonLink = ".link.vj.np"
    private const val typeJsonAudio = ".audio.vj.np"

    private const val typeMediaAudio = ".mau.vj.np"
    private const val typeMediaImage = ".mim.vj.np"

    /**
     * Runs the whole export in GlobalScope and returns the Job; the zip result is not reported to
     * the caller.
     */
    fun backupDataToPath(path: String) = GlobalScope.launch {
        // Offsets keep ids from different old tables apart. With now = T, note 5 becomes T+5,
        // rubric 5 becomes T+20005, and the list built from note 5 becomes T+70005.
        val timeShiftForNotes = Date().time
        val timeShiftForRubrics = Date().time + 20000
        val timeShiftForItems = Date().time + 70000
        // A set, so a note with several checklist items still yields only one list File.
        val listIds = hashSetOf<Long>()

        // Recreating the cache keeps files from an earlier backup out of the new archive.
        val cache = java.io.File(pathToCache)
        if (cache.exists()) {
            cache.deleteRecursively()
        }
        cache.mkdirs()
        val gson = GsonBuilder().create()
        // Checklist items and images point at a note through its dateCreateAt value, not its id.
        val oldNotes = DbHandler.getInstance(App.getContext()).readAllNotes()
        var position = 0
        val listitems = DbHandler.getInstance(App.getContext())
            .readAllChecklistItems()
            .map { item ->

                val itemNote = oldNotes.firstOrNull { it.dateCreateAt == item.idNote }

                // Items whose note is missing become null here and are dropped by the filter
                // below.
                if (itemNote != null) {
                    // One counter across all notes, incremented before blank items are filtered,
                    // so kept positions can have gaps, e.g. 1, 3, 4.
                    position++
                    listIds.add(itemNote.id + timeShiftForItems)
                    ListItem(
                        id = item.id.toLong(),
                        content = item.text,
                        isCheck = false,
                        position = position,
                        listId = itemNote.id + timeShiftForItems
                    )
                } else {
                    null
                }

            }.filter {
                // null?.content is null, so this removes both orphan items and items with blank
                // text.
                !it?.content.isNullOrBlank()
            }

        // Example: a note in rubric 7 gets parent 7 + timeShiftForRubrics, the same id that rubric
        // 7's folder receives below. dateCreate is the backup time, while dateLastChange keeps the
        // edit time.
        val files: MutableList<File> = DbHandler.getInstance(App.getContext())
            .readAllNotes()
            .map {
                File(
                    id = it.id + timeShiftForNotes,
                    title = it.title,
                    parent = when (it.idRubric.toLong()) { //when rubric id = 1 (default rubric(importance)) replace for 2 (folder)
                       2L, 3L -> 1L //when secondary and garbage rubrics replace for default note rubric=> 1
                       1L -> 2L
                        else -> it.idRubric + timeShiftForRubrics //import rubrics and remove ids conflict
                    },
                    role = NOTE,
                    password = "",
                    content = it.content,
                    simpleContent = it.content,
                    icon = DEFAULT_ICON_NOTE,
                    isRichMode = false,
                    isFavorite = it.isFavorite,
                    showTitle = true,
                    dateCreate = Date().time,
                    dateLastChange = it.dateEdit.time
                )
            }.toMutableList()
        Log.wtf("BackupManager", "backupDataToPath ${files.size}")

        files.addAll(DbHandler.getInstance(App.getContext())
            .readRubrics().filter {
                Log.wtf("BackupManager", "filter ${it.title} ${it.id}")
                // Rubrics 1 to 3 get no folder because their notes were mapped to parents 1 or 2
                // above.
                1 > it.id || 3 < it.id //without default, secondary and garbage rubrics
            }.map {
                File(
                    id = it.id + timeShiftForRubrics, //import rubrics and remove ids conflict
                    title = it.title,
                    parent = ROOT,
                    role = FOLDER,
                    password = it.pwd,
                    content = "",
                    simpleContent = "",
                    icon = DEFAULT_ICON_FOLDER,
                    isRichMode = false,
                    isFavorite = false,
                    showTitle = true,
                    dateCreate = Date().time,
                    dateLastChange = Date().time
                )
            })

        // One list File per id collected in listIds. These ids already carry timeShiftForItems,
        // matching ListItem.listId.
        files.addAll(listIds.map {
            File(
                id = it,
                title = "",
                parent = ROOT,
                role = LIST,
                password = "",
                content = "",
                simpleContent = "",
                icon = DEFAULT_ICON_LIST,
                isRichMode = false,
                isFavorite = false,
                showTitle = true,
                dateCreate = Date().time,
                dateLastChange = Date().time
            )
        })

        var imagePosition = 0
        val images = mutableListOf<Image>()

        DbHandler.getInstance(App.getContext()).readAllImages()
            .forEach { image ->
                val imageNote =
                    oldNotes.firstOrNull { it.dateCreateAt == image.idNoteDateCreate }

                Log.wtf("BackupManager", "backupDataToPath $imageNote")
                if (imageNote != null) {
                    // The copy suspends until its callback has run on the main thread, so images
                    // is complete once this loop ends.
                    imagePosition++
                    copyFilesToAppDirectory(
                        listOf(image.filename),
                        FOLDER_IMAGES_PATH
                    ) { temp ->
                        Log.wtf("BackupManager", "backupDataToPath success copy file to local filesystem")
                        // The id is the copy's file name. The url is the copy's directory with
                        // every "notepad" replaced, e.g. a/notepad/b/x.png gives
                        // a/notepad_alarmclock/b/x.png.
                        val nameFile = temp.first().split("/").last()
                        val url = temp.first()
                            .split("/")
                            .dropLast(1)
                            .joinToString("/")
                            .replace("notepad", "notepad_alarmclock") + "/$nameFile"

                        images.add(Image(
                            id = nameFile,
                            url = url,
                            noteId = imageNote.id + timeShiftForNotes,
                            position = imagePosition.toLong()
                        ))
                    }
                }
            }

        Log.wtf("BackupManager", "backupDataToPath ${images.size}")

        // Each pair is (file name stem, JSON); createTempFiles appends the suffix.
        val jsonNotes = files.map {
            it.id.toString() to gson.toJson(it)
        }

        val jsonImages = images.map {
            it.id to gson.toJson(it)
        }

        val jsonListItems = listitems.map {
            it?.id.toString() to gson.toJson(it)
        }

        // A single metainfo record, keyed sku, holding the stored pro value or an empty string.
        val jsonMetaInfo = listOf(
            "sku" to gson.toJson(
                MetaInfo(
                    id = "sku",
                    json = BlocknotePreferencesManager.getPro() ?: ""
                )
            )
        )

        Log.wtf("BackupManager", "backupDataToPath $jsonImages")

        createTempFiles(jsonNotes, typeJsonNote)
        createTempFiles(jsonImages, typeJsonImage)
        createTempFiles(jsonListItems, typeJsonListItem)
        createTempFiles(jsonMetaInfo, typeJsonMetaInfo)

        // The media copy reuses the image id, so x.png.image.vj.np and x.png.mim.vj.np belong
        // together.
        images.forEach {
            createTempMediaFiles(it.id, it.url, typeMediaImage)
        }

        zipFileAtPath(pathToCache, path)
    }

    /**
     * Undoes the url replacement to find the file on disk, then copies it into the cache. A
     * missing source is skipped silently.
     */
    internal fun createTempMediaFiles(id: String, url: String, type: String) {
        val srcFile = java.io.File(url.replace("notepad_alarmclock", "notepad"))

        if (srcFile.exists()) {
            copy(srcFile,java.io.File("$pathToCache/$id$type")){}
        }
    }

    /**
     * Copies each source into dataDir plus nameFolder under its own name, then passes the absolute
     * paths to callback on the main thread. An existing copy is reused without copying, and a
     * failed copy is left out of the list.
     */
    suspend fun copyFilesToAppDirectory(
        filesUri: List<String>,
        nameFolder: String,
        callback: (List<String>) -> Unit
    ) {
        val temp = mutableListOf<String>()
        val context = App.getContext()
        val pathToLocalFiles = context.applicationInfo.dataDir + nameFolder
        val directory = java.io.File(pathToLocalFiles)

        if (!directory.exists()) {
            directory.mkdirs()
        }

        filesUri.forEach { url ->
            val srcFile = java.io.File(url)
            val newFilePath = pathToLocalFiles + "/" + url.split("/").last()
            val newFile = java.io.File(newFilePath)
            if (!newFile.exists()) {
                newFile.createNewFile()
                copy(srcFile, newFile) { destFile ->
                    if (destFile != null) {
                        temp.add(destFile.absolutePath)
                    }
                }
            } else {
                temp.add(newFile.absolutePath)
            }
        }

        withContext(Dispatchers.Main) {
            callback(temp)
        }
    }

    /**
     * Copies in 1 KB chunks and reports destinationFile, or null if the copy throws. Both streams
     * are opened before the try, so a missing source throws to the caller instead of reaching
     * callback.
     */
    fun copy(srcFile: java.io.File, destinationFile: java.io.File, callback: (java.io.File?) -> Unit) {
        val src = FileInputStream(srcFile)
        val dst = FileOutputStream(destinationFile)
        try {
            val buf = ByteArray(1024)
            var len = src.read(buf)
            while (len > 0) {
                dst.write(buf, 0, len)
                len = src.read(buf)
            }
            callback(destinationFile)
        } catch (e: Exception) {
            Log.wtf("BackupManager", "copy $e")
            callback(null)
        } finally {
            dst.flush()
            src.close()
        }
    }
    /**
     * Any exception during this copy is swallowed. The given input stream is closed on return, so
     * the caller cannot reuse it.
     */
    fun copy(srcInputStream: InputStream, destinationFile: java.io.File) {
        val dst = FileOutputStream(destinationFile)
        try {
            val buf = ByteArray(1024)
            var len = srcInputStream.read(buf)
            while (len > 0) {
                dst.write(buf, 0, len)
                len = srcInputStream.read(buf)
            }
        } catch (e: Exception) {

        } finally {
            dst.flush()
            srcInputStream.close()
        }
    }


    /**
     * Each pair becomes pathToCache/<first><typeJson>, replacing any existing file, e.g. ("105",
     * json) with typeJsonNote gives 105.note.vj.np.
     */
    internal fun createTempFiles(jsons: List<Pair<String, String>>, typeJson: String) {
        jsons.forEach {
            val path = pathToCache + "/" + it.first + typeJson
            java.io.File(path).createNewFile()
            val bw = BufferedWriter(FileWriter(java.io.File(path), false))
            bw.append(it.second)
            bw.close()
        }
    }

   /**
    * Creates toLocation/notepad_<date>.z.np and returns false after logging any exception. A plain
    * file becomes a single entry named after its last path segment.
    */
   internal fun zipFileAtPath(sourcePath: String, toLocation: String): Boolean {
        val sourceFile = java.io.File(sourcePath)
        try {
            val newBackup = java.io.File(
                toLocation
                + archivePrefix
                + Utils.getDateFormat().format(Date())
                + archivePostfix
            )
            newBackup.createNewFile()
            val fos = FileOutputStream(newBackup)
            val zos = ZipOutputStream(BufferedOutputStream(fos))
            if (sourceFile.isDirectory) {
                // Example: for /d/cache_notes the parent /d has length 2, so
                // /d/cache_notes/5.note.vj.np is stored as /cache_notes/5.note.vj.np.
                zipSubFolder(zos, sourceFile, sourceFile.parent.length)
            } else {
                val buffer = ByteArray(BUFFER)
                val origin = FileInputStream(sourcePath)
                val input = BufferedInputStream(origin, BUFFER)
                val entry = ZipEntry(getLastPathComponent(sourcePath))
                entry.time = sourceFile.lastModified()
                zos.putNextEntry(entry)
                var count = input.read(buffer, 0, BUFFER)
                while (count != -1) {
                    zos.write(buffer, 0, count)
                    count = input.read(buffer, 0, BUFFER)
                }
            }
            zos.close()
        } catch (e: Exception) {
            Log.wtf("BackupManager", "zipFileAtPath $e")
            return false
        }
        return true
    }

    /**
     * Recurses with the same basePathLength so all entry names share one base. A null listFiles
     * makes forEach throw, and zipFileAtPath then returns false.
     */
    private fun zipSubFolder(
        out: ZipOutputStream, folder: java.io.File,
        basePathLength: Int
    ) {

        val fileList = folder.listFiles()
        fileList.forEach { file ->
            if (file.isDirectory) {
                zipSubFolder(out, file, basePathLength)
            } else {
                val buffer = ByteArray(BUFFER)
                val unmodifiedFilePath = file.path
                val relativePath = unmodifiedFilePath
                    .substring(basePathLength)

                val fileInputStream = FileInputStream(unmodifiedFilePath)
                val input = BufferedInputStream(fileInputStream, BUFFER)
                val entry = ZipEntry(relativePath)
                entry.time = file.lastModified()
                out.putNextEntry(entry)
                var count = input.read(buffer, 0, BUFFER)
                while (count != -1) {
                    out.write(buffer, 0, count)
                    count = input.read(buffer, 0, BUFFER)
                }
                input.close()
            }
        }
    }

    private fun getLastPathComponent(sourcePath: String): String {
        val segments = sourcePath.split("/")
        return if (segments.isEmpty()) "" else segments.last()
    }

    private const val BUFFER = 2048
}
