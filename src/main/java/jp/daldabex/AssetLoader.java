/*
 * Reads whole asset files into memory and serves them through integer handles chosen by the
 * caller, with read, seek, tell and close calls shaped like file-stream calls. AssetOpen copies an
 * asset into a ReadData kept in file_list. The other handle calls find that entry by a linear
 * search on id and move its pos cursor. Init must run first, since every asset call opens through
 * the stored Activity. Separate helpers test whether an asset or file exists, copy an asset to a
 * file with a sync, and force a synced write in the documents folder.
 */
package jp.daldabex;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AssetLoader {

    Activity m_MyActivity;

    /**
     * Entries are kept in opening order, and ids are not checked for duplicates, so a lookup
     * always finds the earliest entry with a given id.
     */
    List<ReadData> file_list = new ArrayList<ReadData>();

    /**
     * Drops every open entry, after which any handle lookup fails and the read calls return null.
     */
    public void Term() {
        for (int i = 0; i < file_list.size(); ++i) {
            ReadData cell = file_list.get(i);
            cell.buffer = null;
            cell.file = null;
        }
        file_list.clear();
    }

    public void Init(Activity _MyActivity) {
        m_MyActivity = _MyActivity;
    }

    // バッファ作成.
    protected ReadData CreateNewBuffer(int _fid) {
        ReadData new_cell = new ReadData();
        new_cell.id = _fid;
        file_list.add(new_cell);
        return new_cell;
    }

    // バッファ検索.
    protected ReadData SerachBuffer(int _id) {
        ReadData ret = null;
        ReadData cell;

        for (int i = 0; i < file_list.size(); ++i) {
            cell = file_list.get(i);
            if (cell.id == _id) {
                ret = cell;
                break;
            }
        }
        return ret;
    }

    public int AssetOpen(String _FileName, int _fid) {
        DebugLog.v("AssetOpen", "File:" + _FileName);

        // The entry is added before reading so that a failure can remove it again; on success the
        // caller's id is returned, and on any IOException -1.
        ReadData cell = CreateNewBuffer(_fid);

        try {
            InputStream is = m_MyActivity.getAssets().open(_FileName);

            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            int read_size;
            byte[] p = new byte[32768];

            // Reads in 32 KB chunks until read returns -1.
            while ((read_size = is.read(p)) > -1) {
                bout.write(p, 0, read_size);
            }

            cell.buffer = bout.toByteArray();
            cell.file = _FileName;
            is.close();
            cell.pos = 0;

            return cell.id;

        } catch (IOException e) {
            if (DebugLog.isDebug) {
                e.printStackTrace();
            }
            file_list.remove(cell);

            return -1;
        }
    }

    public byte[] AssetRead(int id, int _Size) {
        ReadData cell;
        cell = SerachBuffer(id);
        if (cell == null) return null;
        // A request past the end is cut to what remains: with length 100, pos 90 and size 32, it
        // returns 10 bytes and leaves pos at 100, and the next read returns an empty array.
        if ((cell.pos + _Size) > cell.buffer.length) {
            _Size = cell.buffer.length - cell.pos;
        }
        byte[] buf = new byte[_Size];
        System.arraycopy(cell.buffer, cell.pos, buf, 0, _Size);

        cell.pos += _Size;
        return buf;
    }

    public byte[] AssetFullRead(int id) {
        ReadData cell;
        cell = SerachBuffer(id);
        if (cell == null) return null;
        // Returns the stored array itself, ignoring pos and leaving it unchanged.
        return cell.buffer;
    }

    public int AssetSeek(int id, int _Seek, int _Type) {
        ReadData cell;
        cell = SerachBuffer(id);
        if (cell == null) return -1;

        int org = cell.buffer.length;

        // _Type 0 counts from the start, 1 from pos and 2 from the end, while any other value only
        // clamps; for example, with length 100, type 2 and seek -10 give 90, then type 1 and seek
        // 50 give 140, clamped to 100.
        if (_Type == 0) {
            cell.pos = _Seek;
        } else if (_Type == 1) {
            cell.pos += _Seek;
        } else if (_Type == 2) {
            cell.pos = org + _Seek;
        }
        if (cell.pos > org) {
            cell.pos = org;
        } else if (cell.pos < 0) {
            cell.pos = 0;
        }
        return cell.pos;
    }

    public int AssetTell(int id) {
        ReadData cell;
        cell = SerachBuffer(id);
        // An unknown id reports 0 here, where AssetSeek reports -1.
        if (cell == null) return 0;
        return cell.pos;
    }

    public void AssetClose(int id) {
        ReadData cell;
        cell = SerachBuffer(id);
        if (cell == null) return;
        cell.buffer = null;
        cell.file = null;
        file_list.remove(file_list.indexOf(cell));
    }

    public int IsAssetFile(String _File) {
        try {
            InputStream is = m_MyActivity.getAssets().open(_File);
            is.close();
            return 1;
        } catch (IOException e) {
        }
        return 0;
    }

    public boolean IsFile(String _File) {
        try {
            FileInputStream is = new FileInputStream(_File);

            is.close();
            return true;
        } catch (IOException e) {
        }
        return false;
    }

    public void AssetCopy(String _Input, String _Output) {
        try {
            InputStream is = m_MyActivity.getAssets().open(_Input);

            FileOutputStream fos;
            fos = new FileOutputStream(_Output);

            int read_size;
            byte[] p = new byte[32768];

            while ((read_size = is.read(p)) > -1) {
                fos.write(p, 0, read_size);
            }
            // The descriptor is synced before closing; on an IOException the error is printed only
            // in debug mode.
            FileDescriptor fd = fos.getFD();
            fd.sync();
            fos.close();
            is.close();

        } catch (IOException e) {
            if (DebugLog.isDebug) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes four bytes to dummy.txt under MainFragment.LocalDocuments_Path, syncs the descriptor,
     * and then deletes the file.
     */
    public static void AssetFlush() {
        try {
            String path = MainFragment.LocalDocuments_Path + "/dummy.txt";
            FileOutputStream fos = new FileOutputStream(path);
            byte[] p = new byte[4];
            fos.write(p, 0, p.length);
            FileDescriptor fd = fos.getFD();
            fd.sync();
            fos.close();

            File delfile = new File(path);
            delfile.delete();
        } catch (IOException e) {
            if (DebugLog.isDebug) {
                e.printStackTrace();
            }
        }
    }

    /**
     * pos stays within 0 and buffer.length through AssetSeek's clamp and AssetRead's cut.
     */
    class ReadData {
        public int id;
        public int pos;
        public byte[] buffer;
        public String file;

        public ReadData() {
            id = 0;
            pos = 0;
            buffer = null;
            file = null;
        }

    }
}
