package com.appyet.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appyet.context.ApplicationContext;
import com.portal.berita.islam.oce.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import app.adapter.FileListAdapter;
import app.adapter.HomeListAdapter;
import util.DateUtils;
import util.MimeUtils;

/**
 * The app's download folders as a home list (one item per folder, its file count as badge and
 * its images as thumbnails); a tapped folder shows its files, and back returns to the folders.
 */
public class FileBrowserFragment extends Fragment {
	/** A row of the home list: a folder item (type null) or a "_HEADER", "_SEARCH" or "_GROUP" row. */
	public static class FileEntry {
		public String type;
		public String title;
		public String subtitle;
		public String badge;
		public boolean selected;
		public List<String> thumbnails;
		public File folder;

		public FileEntry(String type, String title, File folder) {
			this.type = type;
			this.title = title;
			this.folder = folder;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof FileEntry))
				return false;
			FileEntry e = (FileEntry) o;
			return Objects.equals(type, e.type) && Objects.equals(title, e.title) && Objects.equals(folder, e.folder);
		}

		@Override
		public int hashCode() {
			return Objects.hash(type, title, folder);
		}
	}

	private ApplicationContext appContext;
	private List<FileEntry> entries;
	private HomeListAdapter homeAdapter;
	private RecyclerView homeList;
	private RecyclerView fileList;
	private FileEntry openEntry;
	private final OnBackPressedCallback backCallback = new OnBackPressedCallback(false) {
		@Override
		public void handleOnBackPressed() {
			fill(openEntry);
			homeAdapter.updateItem(openEntry);
			showFiles(false);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requireActivity().getOnBackPressedDispatcher().addCallback(this, backCallback);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		appContext = (ApplicationContext) requireContext().getApplicationContext();
		boolean dark = appContext.themeManager.isDarkTheme();
		View view = inflater.inflate(R.layout.file_browser_fragment, container, false);
		homeList = view.findViewById(R.id.file_browser_home_list);
		fileList = view.findViewById(R.id.file_browser_file_list);
		homeList.setLayoutManager(new LinearLayoutManager(getContext()));
		fileList.setLayoutManager(new LinearLayoutManager(getContext()));

		entries = new ArrayList<>();
		entries.add(new FileEntry("_HEADER", null, null));
		entries.add(new FileEntry("_SEARCH", null, null));
		entries.add(new FileEntry("_GROUP", getString(R.string.downloads), null));
		for (File folder : list(appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), File::isDirectory)) {
			FileEntry entry = new FileEntry(null, folder.getName(), folder);
			fill(entry);
			entries.add(entry);
		}
		homeAdapter = new HomeListAdapter(appContext, this, new ArrayList<>(entries), R.layout.home_list_item, false, dark);
		homeList.setAdapter(homeAdapter);
		// Folder rows: a tap opens the folder, a long press toggles its selection.
		homeList.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
			@Override
			public void onChildViewAttachedToWindow(View row) {
				if (!(homeList.getChildViewHolder(row) instanceof HomeListAdapter.ItemViewHolder))
					return;
				row.setOnClickListener(v -> open(homeAdapter.getItem(homeList.getChildAdapterPosition(v))));
				row.setOnLongClickListener(v -> {
					FileEntry entry = homeAdapter.getItem(homeList.getChildAdapterPosition(v));
					entry.selected = !entry.selected;
					homeAdapter.updateItem(entry);
					return true;
				});
			}

			@Override
			public void onChildViewDetachedFromWindow(View row) {
			}
		});
		return view;
	}

	/** Shows the folders whose name contains query (any case); null shows them all. */
	public void search(String query) {
		List<FileEntry> shown = new ArrayList<>();
		for (FileEntry entry : entries) {
			if (entry.type != null || query == null
					|| entry.title.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT)))
				shown.add(entry);
		}
		homeAdapter.setItems(shown);
	}

	private void open(FileEntry entry) {
		openEntry = entry;
		FileListAdapter adapter = new FileListAdapter(appContext, list(entry.folder, File::isFile), R.layout.file_list_item);
		adapter.setListener((position, anchor) -> {
			PopupMenu menu = new PopupMenu(requireContext(), anchor);
			menu.getMenu().add(R.string.delete);
			menu.setOnMenuItemClickListener(item -> {
				File file = adapter.getItem(position);
				if (file.delete())
					adapter.removeFile(file);
				return true;
			});
			menu.show();
		});
		fileList.setAdapter(adapter);
		showFiles(true);
	}

	private void showFiles(boolean files) {
		fileList.setVisibility(files ? View.VISIBLE : View.GONE);
		homeList.setVisibility(files ? View.GONE : View.VISIBLE);
		backCallback.setEnabled(files);
	}

	/** The folder's file count, date and image thumbnails. */
	private void fill(FileEntry entry) {
		List<File> files = list(entry.folder, File::isFile);
		entry.badge = String.valueOf(files.size());
		entry.subtitle = DateUtils.formatDate(appContext, new Date(entry.folder.lastModified()), null);
		entry.thumbnails = new ArrayList<>();
		for (File file : files) {
			String mimeType = MimeUtils.getMimeType(file.getPath());
			if (mimeType != null && mimeType.startsWith("image/"))
				entry.thumbnails.add(Uri.fromFile(file).toString());
		}
	}

	/** The files in dir that pass filter, by name; none when dir cannot be read. */
	private static List<File> list(File dir, FileFilter filter) {
		File[] found = dir.listFiles(filter);
		List<File> files = found == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(found));
		Collections.sort(files);
		return files;
	}
}
