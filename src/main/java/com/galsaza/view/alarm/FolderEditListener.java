/*
 * Handles the delete and rename actions raised from an editable folder list, keeping the in-memory
 * item list, the list display and the stored folder and album records of the owning folder chooser
 * in step. Both callbacks reach into the fragment's package-level fields (folder action,
 * album-info action, alias editor dialog and empty label), so the fragment's onCreate and initView
 * must have run before either fires.
 */
package com.galsaza.view.alarm;

import android.app.Dialog;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.adapter.EditMenuMusicAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.MusicFolderItem;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dlg.DlgAliasEditor;

import java.util.List;

class FolderEditListener implements EditMenuMusicAdapter.IEditMenuAdapterListener {
	EditMenuMusicAdapter adapter;
	FragAlarmMyLocalFolderChooser fragment;

	public FolderEditListener(FragAlarmMyLocalFolderChooser fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemDelete(int position, List<MusicFolderItem> items) {
		// The item is captured before removal because its name is still needed afterward to delete
		// its stored records.
		MusicFolderItem item = items.get(position);
		items.remove(position);
		adapter.notifyDataSetChanged();
		// Album info is deleted first, then the folder itself, both keyed by the old name.
		fragment.folderAction.deleteAlbumInfo(item.name);
		fragment.folderAction.deleteFolder(item.name);
		
		// The label appears only when the last folder was removed, e.g. deleting from a one-item
		// list leaves size 0 and shows it.
		fragment.setEmptyLabelVisible(items.size() > 0 ? false : true);
	}

	@Override
	public void onItemEdit(int position, final List<MusicFolderItem> items) {
		final MusicFolderItem item = items.get(position);
		// The old name is held in a final local so the confirm callback can still rename from it
		// after item.name is overwritten.
		final String name = items.get(position).name;
		fragment.aliasEditor.setTitle(SkinResourcesUtils.resolveString("mymusic_Change_list_name"));
		// An empty name leaves the field blank with an empty hint instead of prefilling it.
		if (name.length() > 0)
			fragment.aliasEditor.setAlias(name);
		else
			fragment.aliasEditor.setHint("");
		fragment.aliasEditor.setCancelText(SkinResourcesUtils.resolveString("content_Cancel"));
		fragment.aliasEditor.setConfirmText(SkinResourcesUtils.resolveString("content_Confirm"));
		fragment.aliasEditor.setListener(new DlgAliasEditor.IAliasEditorListener() {

			@Override
			public void onAliasConfirmed(Dialog dlg, String result) {
				if (StringUtils.isEmpty(result)) {

					WAApplication.instance.showToast(fragment.getActivity(), true, SkinResourcesUtils.resolveString("mymusic_The_name_of_new_list_is_empty_"));
					return;
				}
				if (result.length() > 0) {
					// Both the folder store and the album info are renamed from the old name so
					// albums stay attached to the renamed folder.
					if (!fragment.folderAction.hasFolder(result)) {
						fragment.folderAction.renameFolder(name, result);
						fragment.albumInfoAction.renameFolder(name, result);

						item.name = result;
						adapter.notifyDataSetChanged();
						dlg.dismiss();
						
						fragment.setEmptyLabelVisible(items.size() > 0 ? false : true);
					} else {
						WAApplication.instance.showToast(fragment.getActivity(), true, SkinResourcesUtils.resolveString("mymusic_List_name_already_exists"));
						dlg.dismiss();
					}
				}
			}
		});

		fragment.aliasEditor.show();
	}
}
