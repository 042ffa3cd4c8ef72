/* Stand-in for the player SDK's DownloadDBHandler (dorsafen.nmp.sdk.download): keeps downloads,
 * their app metadata and the segment lists of their tracks in an SQLite database. */
package dorsafen.nmp.sdk.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import dorsafen.nmp.sdk.NMPLog;

public class DownloadDBHandler {
    private static final String TAG = "DownloadDBHandler";
    private static final String DB_NAME = "nmp_downloads.db";
    private static final int DB_VERSION = 1;
    private static final String T_DOWNLOADS = "downloads";
    private static final String T_SEGMENTS = "segments";

    private final SQLiteOpenHelper mHelper;
    private SQLiteDatabase mDb;

    public DownloadDBHandler(Context xContext) {
        mHelper = new SQLiteOpenHelper(xContext, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + T_DOWNLOADS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT UNIQUE,"
                        + " uri TEXT, local_uri TEXT, state INTEGER, reason TEXT, start_time INTEGER,"
                        + " bitrate_estimate INTEGER, time_elapsed INTEGER, time_remaining INTEGER, is_mp4 INTEGER,"
                        + " content_id TEXT, prm_syntax TEXT, segments INTEGER, duration INTEGER, medias TEXT,"
                        + " private_metadata TEXT)");
                db.execSQL("CREATE TABLE " + T_SEGMENTS + " (download_id INTEGER, folder TEXT, idx INTEGER, uri TEXT,"
                        + " file_name TEXT, duration INTEGER, is_byterange INTEGER, seg_offset INTEGER, seg_length INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public synchronized void open() {
        mDb = mHelper.getWritableDatabase();
    }

    public synchronized void close() {
        mHelper.close();
        mDb = null;
    }

    /** Downloads that were running when the process ended are paused. */
    public void scanAndUpdateDownloadState() {
        ContentValues values = new ContentValues();
        values.put("state", DownloadState.STATE_PAUSED.getValue());
        mDb.update(T_DOWNLOADS, values, "state=?", new String[]{String.valueOf(DownloadState.STATE_RUNNING.getValue())});
    }

    public boolean isUUIDUsable(String xUUID) {
        Cursor c = mDb.query(T_DOWNLOADS, new String[]{"id"}, "uuid=?", new String[]{xUUID}, null, null, null);
        try {
            return c.getCount() == 0;
        } finally {
            c.close();
        }
    }

    /** Stores a new download and gives its asset the row id. */
    public boolean insertDownload(Download xDownload) {
        ContentValues values = toValues(xDownload);
        values.put("uuid", xDownload.mUUID);
        values.put("uri", xDownload.mURI);
        values.put("is_mp4", xDownload.mIsmp4 ? 1 : 0);
        long id = mDb.insert(T_DOWNLOADS, null, values);
        if (id == -1) {
            return false;
        }
        xDownload.mAsset.mIDInDBTable = id;
        return true;
    }

    public boolean updatePreparingDownload(Download xDownload) {
        return update(xDownload);
    }

    public boolean updateProgressingDownload(Download xDownload) {
        return update(xDownload);
    }

    private boolean update(Download xDownload) {
        return mDb.update(T_DOWNLOADS, toValues(xDownload), "uuid=?", new String[]{xDownload.mUUID}) > 0;
    }

    public void deleteDownload(String xUUID) {
        mDb.delete(T_DOWNLOADS, "uuid=?", new String[]{xUUID});
    }

    public Download[] getDownloads() {
        return query(null, null);
    }

    public Download getDownloadByUUID(String xUUID) {
        Download[] downloads = query("uuid=?", new String[]{xUUID});
        return downloads.length > 0 ? downloads[0] : null;
    }

    public Download[] getDownloadByContentId(String xContentId) {
        return query("content_id=?", new String[]{xContentId});
    }

    public void updatePrivateMetadata(String xUUID, String xMetadata) {
        ContentValues values = new ContentValues();
        values.put("private_metadata", xMetadata);
        mDb.update(T_DOWNLOADS, values, "uuid=?", new String[]{xUUID});
    }

    public String getPrivateMetadata(String xUUID) {
        Cursor c = mDb.query(T_DOWNLOADS, new String[]{"private_metadata"}, "uuid=?", new String[]{xUUID}, null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    public void insertSegmentsInfoOfMedia(long xDownloadId, String xFolder, Segment[] xSegments) {
        mDb.beginTransaction();
        try {
            for (int i = 0; i < xSegments.length; i++) {
                Segment s = xSegments[i];
                ContentValues values = new ContentValues();
                values.put("download_id", xDownloadId);
                values.put("folder", xFolder);
                values.put("idx", i);
                values.put("uri", s.mAbsoluteURI);
                values.put("file_name", s.mFileName);
                values.put("duration", s.mDuration);
                values.put("is_byterange", s.mIsByterange ? 1 : 0);
                values.put("seg_offset", s.mOffset);
                values.put("seg_length", s.mLength);
                mDb.insert(T_SEGMENTS, null, values);
            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }
    }

    public Segment[] getSegmentsInfoOfMedia(long xDownloadId, String xFolder) {
        Cursor c = mDb.query(T_SEGMENTS, new String[]{"uri", "file_name", "duration", "is_byterange", "seg_offset", "seg_length"},
                "download_id=? AND folder=?", new String[]{String.valueOf(xDownloadId), xFolder}, null, null, "idx");
        try {
            Segment[] segments = new Segment[c.getCount()];
            for (int i = 0; c.moveToNext(); i++) {
                Segment s = new Segment();
                s.mAbsoluteURI = c.getString(0);
                s.mFileName = c.getString(1);
                s.mDuration = c.getInt(2);
                s.mIsByterange = c.getInt(3) == 1;
                s.mOffset = c.getLong(4);
                s.mLength = c.getLong(5);
                segments[i] = s;
            }
            return segments;
        } finally {
            c.close();
        }
    }

    public void removeSegmentsInfoOfMedia(long xDownloadId) {
        mDb.delete(T_SEGMENTS, "download_id=?", new String[]{String.valueOf(xDownloadId)});
    }

    private ContentValues toValues(Download d) {
        ContentValues values = new ContentValues();
        values.put("local_uri", d.mLocalURI);
        values.put("state", d.mState.getValue());
        values.put("reason", d.mReason == null ? null : d.mReason.name());
        values.put("start_time", d.mStartTime);
        values.put("bitrate_estimate", d.mBitrateEstimate);
        values.put("time_elapsed", d.mTimeElapsed);
        values.put("time_remaining", d.mTimeRemaining);
        values.put("content_id", d.mAsset.mContentID);
        values.put("prm_syntax", d.mAsset.mPRMSynatx);
        values.put("segments", d.mAsset.mNumbersOfSegments);
        values.put("duration", d.mAsset.mDuration);
        JSONArray medias = new JSONArray();
        try {
            if (d.mAsset.mMediasInfo != null) {
                for (MediaInfo m : d.mAsset.mMediasInfo) {
                    medias.put(new JSONObject().put("bitrate", m.mBitrate).put("uri", m.mURI).put("selected", m.mSelected)
                            .put("estimate", m.mTotalSizeInBytesEstimate).put("downloaded", m.mTotalSizeInBytesDownloaded)
                            .put("segments", m.mNumberOfSegmentsDownloaded));
                }
            }
        } catch (JSONException e) {
            NMPLog.e(TAG, "JSONException: " + e.getMessage());
        }
        values.put("medias", medias.toString());
        return values;
    }

    private Download[] query(String selection, String[] selectionArgs) {
        Cursor c = mDb.query(T_DOWNLOADS, new String[]{"id", "uuid", "uri", "local_uri", "state", "reason", "start_time",
                "bitrate_estimate", "time_elapsed", "time_remaining", "is_mp4", "content_id", "prm_syntax", "segments",
                "duration", "medias"}, selection, selectionArgs, null, null, "id");
        ArrayList<Download> list = new ArrayList<Download>();
        try {
            while (c.moveToNext()) {
                Download d = new Download(c.getString(1), c.getString(2));
                d.mAsset.mIDInDBTable = c.getLong(0);
                d.mLocalURI = c.getString(3);
                for (DownloadState state : DownloadState.values()) {
                    if (state.getValue() == c.getInt(4)) {
                        d.mState = state;
                    }
                }
                d.mReason = c.isNull(5) ? null : DownloadError.valueOf(c.getString(5));
                d.mStartTime = c.getInt(6);
                d.mBitrateEstimate = c.getInt(7);
                d.mTimeElapsed = c.getInt(8);
                d.mTimeRemaining = c.getInt(9);
                d.mIsmp4 = c.getInt(10) == 1;
                d.mAsset.mContentID = c.getString(11);
                d.mAsset.mPRMSynatx = c.getString(12);
                d.mAsset.mNumbersOfSegments = c.getInt(13);
                d.mAsset.mDuration = c.getInt(14);
                JSONArray medias = new JSONArray(c.getString(15));
                d.mAsset.mMediasInfo = new MediaInfo[medias.length()];
                for (int i = 0; i < medias.length(); i++) {
                    JSONObject m = medias.getJSONObject(i);
                    MediaInfo info = new MediaInfo(m.getInt("bitrate"), m.optString("uri", null));
                    info.mSelected = m.getBoolean("selected");
                    info.mTotalSizeInBytesEstimate = m.getLong("estimate");
                    info.mTotalSizeInBytesDownloaded = m.getLong("downloaded");
                    info.mNumberOfSegmentsDownloaded = m.getInt("segments");
                    d.mAsset.mMediasInfo[i] = info;
                }
                list.add(d);
            }
        } catch (JSONException e) {
            NMPLog.e(TAG, "JSONException: " + e.getMessage());
        } finally {
            c.close();
        }
        return list.toArray(new Download[list.size()]);
    }
}
