/*
 * Shows the device's images in a grid with date headers, and lets the user select them to share,
 * copy, move, lock into a private folder or delete. onCreateView wires the views and registers
 * this fragment's action and filter listeners with GalleryMainActivity. initViews then builds the
 * grid and adapter and starts loadMedia, which fills allItems with the plain media list and items
 * with that list plus header entries. Later changes come from the static uiHandler, the activity's
 * callbacks and the preview's rename and delete events; each rebuilds items and hands it to the
 * adapter. Selection totals live on the adapter and are reported to the static selectionListener.
 */
package app.gallery.albums;

import app.adapter.SelectableMediaAdapter;
import app.adapter.SectionAdapter;
import app.adapter.SpanProvider;
import app.callbacks.DocumentPickerCallback;
import app.callbacks.OperationCallback;
import app.dialogs.CopyMoveDialog;
import app.dialogs.DeleteConfirmation;
import app.db.ActivityHelper;
import app.media.CommonPagerPreview;
import app.model.MediaItem;
import app.util.FileUtils;
import app.util.MediaLoader;
import app.view.FastScroller;

import com.mivazo.photography.photogalleryhd.gallery.ActivityUI.GalleryMainActivity;
import com.mivazo.photography.photogalleryhd.gallery.R;
import com.mivazo.photography.photogalleryhd.gallery.Services.MediaColorService;
import com.mivazo.photography.photogalleryhd.gallery.Settings.LockSettings;
import com.mivazo.photography.photogalleryhd.gallery.utils.AppController;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

public class ImagesFragment extends Fragment implements SelectableMediaAdapter.SelectionListener
{
   private Context context;
   private GalleryMainActivity activity;
   private RecyclerView recyclerView;
   private SelectableMediaAdapter adapter;
   /**
    * The list on screen, with header entries mixed among the media; the adapter's positions index
    * into it.
    */
   private ArrayList<MediaItem> items;
   /**
    * The unfiltered media list, without headers; filterMedia always starts from it.
    */
   private ArrayList<MediaItem> allItems;
   GalleryMainActivity.GalleryActionListener actionMenuCallback;
   /**
    * Static, so every instance reports to whichever listener was set last through setListener.
    */
   private static ImageSelectionListener selectionListener;
   /**
    * Static, so other components can post reload, redraw, filter, scroll and layout messages to
    * the fragment without holding it; it is created in initHandler.
    */
   public static Handler uiHandler;
   private String sectionLabel;
   /**
    * Whether the last onSelectAll selected everything; it drives the menu title and the next
    * toggle.
    */
   private boolean allSelected;
   SelectableMediaAdapter.SelectionModeListener selectionCallback;
   private FastScroller fastScroller;
   private SectionAdapter sectionAdapter;
   private SectionAdapter.SectionHolder sectionHolder;
   private SpanProvider spanProvider;
   private MediaLoader mediaLoader;
   private SwipeRefreshLayout refreshLayout;
   /**
    * Lowest list index removed by the last removeSelectedItems; deleteSelected scrolls back to it.
    */
   int lastPosition;
   GalleryMainActivity.FilterListener filterListener;
   CommonPagerPreview.OnImageActionListener fileListener;

   /**
    * The listeners built here read adapter and items only when they are called, so none of them
    * may fire before onCreateView has run initViews; until then those fields are null.
    */
   public ImagesFragment()
   {
      allSelected = false;
      sectionLabel = "";
      // The flag is passed on but updateTitle does not use it.
      selectionCallback = (selectionMode) -> updateTitle(selectionMode);
      lastPosition = 0;

      actionMenuCallback = new GalleryMainActivity.GalleryActionListener()
      {
         @Override
         public void onPopupMenuCreated(Menu menu)
         {
            // The menu entry shows the opposite of the current allSelected state, so the same
            // entry both selects and deselects.
            MenuItem selectAll = menu.findItem(R.id.action_select_all);
            if (allSelected)
            {
               selectAll.setTitle("Deselect All");
            } else
            {
               selectAll.setTitle("Select All");
            }
         }

         @Override
         public void onSelectAll()
         {
            // Totals are reset first and rebuilt only when selecting. Headers are skipped, so they
            // are never selected or counted. Example: three images of 100, 200 and 300 bytes plus
            // one header give selectedBytes 600 and selectedCount 3.
            adapter.selectedBytes = 0;
            adapter.selectedCount = 0;
            allSelected = !allSelected;
            for (int i = 0; i < items.size(); i++)
            {
               if (!items.get(i).isHeader())
               {
                  items.get(i).setSelected(allSelected);
                  if (allSelected)
                  {
                     adapter.selectedBytes += items.get(i).getSize();
                     adapter.selectedCount++;
                  }
               }
            }

            // Deselecting everything also leaves selection mode and tells the listener.
            if (!allSelected)
            {
               adapter.selectionMode = false;
               selectionListener.onSelectionModeChanged(false);
            }

            adapter.notifyDataSetChanged();
            if (selectionListener != null)
               selectionListener.onSelectionCountChanged(MediaLoader.formatFileSize(adapter.selectedBytes), adapter.selectedCount);
         }

         @Override
         public void onLockSelected()
         {
            // Locking moves files into the locked folder only when AppController allows it;
            // otherwise the user is asked to set up a password first.
            if (AppController.isMoveAllowed())
               showMoveDialog();
            else
               showLockDialog();
         }

         @Override
         public void onDeleteSelected()
         {
            deleteSelected();
         }

         @Override
         public void onCabClosed()
         {
            clearSelection();
         }

         @Override
         public void onShareSelected()
         {
            try
            {
               // Any failure while building the share intent is logged and shown as a toast, not
               // thrown to the menu.
               shareSelected();
            } catch (Exception e)
            {
               e.printStackTrace();
               Toast.makeText(getContext(), "Unable to share items due to some problem occurred.",
                  Toast.LENGTH_LONG).show();
            }
         }

         @Override
         public void onMoveSelected()
         {
            performTransfer(false);
         }

         @Override
         public void onCopySelected()
         {
            performTransfer(true);
         }

         @Override
         public void onImageAdded(MediaItem addedItem)
         {
            // The insert index follows the sort order. In ascending order the item goes at the
            // end; for example, with 10 entries it lands at index 10 whether or not labels are
            // shown. In descending order it goes to the top: index 1 when labels are shown, which
            // keeps the first header above it, else index 0. Only items and the adapter change;
            // allItems is left as it was.
            int position;
            if (AppController.getSortPhotosAscDesc().equalsIgnoreCase("asc"))
            {
               if (AppController.isShowLabelPhotos())
               {
                  items.add(items.size(), addedItem);
                  position = items.size() - 1;
               } else
               {
                  items.add(addedItem);
                  position = items.size() - 1;
               }
            } else
            {
               if (AppController.isShowLabelPhotos())
               {
                  items.add(1, addedItem);
                  position = 1;
               } else
               {
                  items.add(0, addedItem);
                  position = 0;
               }
            }
            adapter.notifyItemInserted(position);
         }
      };

      filterListener = new GalleryMainActivity.FilterListener()
      {
         @Override
         public void onFilterApplied()
         {
            // The grid is rebuilt before reloading, so a changed column count applies to the new
            // data.
            setupLayoutManager();
            reloadMedia();
         }
      };

      fileListener = new CommonPagerPreview.OnImageActionListener()
      {
         @Override
         public void onFileRenamed(int position, File file)
         {
            // The preview reports its own position, which the adapter maps to an index in items. A
            // result of -1 means no matching entry, and the event is dropped.
            int pos = adapter.toAdapterPosition(position);
            if (pos != -1)
            {
               items.get(pos).setPath(file.getPath());
               items.get(pos).setName(file.getName() != null ? file.getName() : "");
            }
         }

         @Override
         public void onDeleteRequested(int position)
         {
            int pos = adapter.toAdapterPosition(position);
            if (pos != -1)
            {
               // The previewed item is marked selected so that deleteSelected, with its
               // confirmation dialog, handles it like a normal selection.
               items.get(pos).setSelected(true);
               deleteSelected();
            }
         }
      };
   }

   private void loadMedia()
   {
      // The media query runs off the main thread. onPreExecute and onPostExecute run on the main
      // thread, so the helper is opened and closed there and the views are only touched there.
      new AsyncTask<Void, Void, ArrayList>()
      {
         private ActivityHelper helper;

         @Override
         protected ArrayList doInBackground(Void... voids)
         {
            ArrayList<MediaItem> items = new ArrayList<>();
            items.addAll(mediaLoader.loadAlbumMedia("", true));
            return items;
         }

         @Override
         protected void onPreExecute()
         {
            super.onPreExecute();
            refreshLayout.setRefreshing(true);
            helper = new ActivityHelper(context);
            helper.open();
         }

         @Override
         protected void onPostExecute(ArrayList items)
         {
            super.onPostExecute(items);

            // The colour table is compared with the photo count. When they differ (for example 100
            // colour rows for 120 photos), MediaColorService is started to fill in the rest.
            int colorCount = helper.getMediaColorCount();
            try
            {
               Log.d("ImagesFragment", " ListData : " + items.size() + " MediaColorData : " + colorCount);
               if (colorCount != mediaLoader.getPhotoCount())
               {
                  Intent mediaColorService = new Intent(context, MediaColorService.class);
                  context.startService(mediaColorService);
               }
            } catch (Exception e)
            {
               e.printStackTrace();
            }

            // The header-free list is copied into allItems before headers are added, so later
            // filtering never matches header entries.
            allItems = new ArrayList<>(items);
            activity.updateMediaList(items);

            // A new list is assigned to items here, while reloadMedia clears and refills the list
            // it already has.
            ImagesFragment.this.items = mediaLoader.addDateHeaders(items);
            refreshAdapter(items);
            activity.updateHeaderCounts(mediaLoader.getPhotoCount(), mediaLoader.getVideoCount(),
               mediaLoader.getAlbumCount(), true);

            refreshLayout.setRefreshing(false);
            helper.close();
         }
      }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
   }

   /**
    * Every entry in items is unselected, headers included. The adapter's totals and mode are
    * reset, and the listener is told that selection mode has ended.
    */
   private void clearSelection()
   {
      adapter.selectionMode = false;
      allSelected = false;
      for (int i = 0; i < items.size(); i++)
         items.get(i).setSelected(false);
      adapter.selectedBytes = 0;
      adapter.selectedCount = 0;
      adapter.notifyDataSetChanged();
      if (selectionListener != null)
         selectionListener.onSelectionModeChanged(false);
   }

   /**
    * Order matters here. items must exist before setupLayoutManager, whose span lookup reads it.
    * The adapter must exist before loadMedia, whose onPostExecute calls refreshAdapter. The
    * results arrive in a later main-thread step, after setAdapter has run.
    */
   private void initViews()
   {
      items = new ArrayList<>();
      setupLayoutManager();
      adapter = new SelectableMediaAdapter(this, getContext());
      mediaLoader = new MediaLoader(getContext());
      loadMedia();
      recyclerView.setAdapter(adapter);
      adapter.setModeListener(selectionCallback);

      SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
      // Change animations are turned off, so items redraw in place when their selection state
      // changes.
      itemAnimator.setSupportsChangeAnimations(false);
      activity.mediaController.setListener(fileListener);
   }

   private void initHandler()
   {
      // Codes: 1001 reloads from storage, 1002 redraws, 1003 filters by the String in obj, 1004
      // scrolls to the top, and 1005 rebuilds the grid. Returning false lets the Handler's own
      // handleMessage run as well.
      uiHandler = new Handler(new Handler.Callback()
      {
         @Override
         public boolean handleMessage(Message msg)
         {
            if (msg.what == 1001)
            {
               reloadMedia();
            }

            if (msg.what == 1002)
            {
               if (adapter != null)
                  adapter.notifyDataSetChanged();
            }

            if (msg.what == 1003)
            {
               String searchQry = (String) msg.obj;
               // This condition holds for any non-null string, so every query reaches filterMedia,
               // where an empty query restores the full list.
               if (searchQry.length() >= 0)
                  filterMedia(searchQry);
            }

            if (msg.what == 1004)
               recyclerView.scrollToPosition(0);

            if (msg.what == 1005)
               setupLayoutManager();
            return false;
         }
      });
   }

   /**
    * Ignores selectionMode; the activity's contextual bar always gets the same title.
    */
   private void updateTitle(boolean selectionMode)
   {
      activity.initCab("Image Selection");
   }

   /**
    * Unlike loadMedia, this skips the colour-table check and the activity's updateMediaList, and
    * it refills the existing items list instead of replacing it. The listener gets the header-free
    * list.
    */
   private void reloadMedia()
   {
      new AsyncTask<Void, Void, ArrayList>()
      {
         @Override
         protected ArrayList doInBackground(Void... voids)
         {
            return mediaLoader.loadAlbumMedia("", true);
         }

         @Override
         protected void onPostExecute(ArrayList items)
         {
            super.onPostExecute(items);

            allItems = new ArrayList<>(items);
            if (selectionListener != null)
               selectionListener.onItemsFiltered(items);

            ImagesFragment.this.items.clear();
            ImagesFragment.this.items.addAll(mediaLoader.addDateHeaders(items));
            refreshAdapter(ImagesFragment.this.items);
            adapter.notifyDataSetChanged();
            refreshLayout.setRefreshing(false);
            activity.updateHeaderCounts(mediaLoader.getPhotoCount(), mediaLoader.getVideoCount(),
               mediaLoader.getAlbumCount(), true);
         }
      }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
   }

   private void removeSelectedItems()
   {
      // The loop walks backwards so that removing an entry never shifts an index it has yet to
      // visit. Because the lowest index is removed last, lastPosition ends on it. Example: with 3
      // and 7 selected, 7 is removed, then 3, and lastPosition is 3.
      for (int i = items.size() - 1; i >= 0; i--)
      {
         if (items.get(i).isSelected())
         {
            items.remove(i);
            lastPosition = i;
            adapter.notifyItemRemoved(i);
         }
      }
   }

   private void removeEmptyHeaders()
   {
      int last = items.size();
      for (int i = items.size() - 1; i >= 0; i--)
      {
         // last holds the index of the header seen after this one, or the end. A header directly
         // followed by it has no items under it, so it is dropped. Removing at i leaves the earlier
         // indexes valid.
         if (items.get(i).isHeader())
         {
            // Example: [H0, a, H2, H3, b] with last = 5. At i=3, last is 5, not 4, so H3 is kept
            // and last becomes 3. At i=2, last is 3, so H2 is removed and last becomes 2, which is
            // now where H3 sits. At i=0, last is 2, not 1, so H0 is kept.
            if (last == i + 1)
            {
               items.remove(i);
               adapter.notifyItemRemoved(i);
            }
            last = i;
         }
      }
   }

   private void applyPadding()
   {
      // Padding depends on the theme. Black leaves the current padding as it is, dark sets 5
      // pixels left and right, light and sarcastic clear it, and any other theme changes nothing.
      String theme = AppController.getThemesType();
      String themeBlack = getString(R.string.black);
      String themeDark = getString(R.string.dark);
      String themeLight = getString(R.string.light);
      String themeSarcastic = getString(R.string.sarcastic);

      if (theme.equals(themeBlack))
      {
      } else if (theme.equals(themeDark))
         recyclerView.setPadding(5, 0, 5, 0);
      else if (theme.equals(themeLight))
         recyclerView.setPadding(0, 0, 0, 0);
      else if (theme.equals(themeSarcastic))
         recyclerView.setPadding(0, 0, 0, 0);
   }

   private void setupFastScroll()
   {
      // Tells the fast scroller each row's height and span so it can map thumb positions to list
      // positions. Positions past the end of items count as span 1.
      spanProvider = new SpanProvider(recyclerView)
      {
         @Override
         public int getItemHeight(int position)
         {
            return adapter.getItemHeight(position);
         }

         @Override
         public int getSpanCount()
         {
            return AppController.getMediaGrid();
         }

         @Override
         public int getItemSpan(int position)
         {
            if (position < items.size())
               return adapter.getItemSpan(position);
            return 1;
         }
      };

      sectionAdapter = new SectionAdapter()
      {
         @Override
         public boolean isStickyHeaders()
         {
            return AppController.isFastScrollerEnabled();
         }

         @Override
         public boolean isFloatingHeaders()
         {
            return AppController.isFastScrollerEnabled();
         }

         @Override
         public String getSectionLabel(int position)
         {
            // The label is the item's own label when it has one and labels are shown; otherwise it
            // is derived from the folder path. The sectionLabel field keeps the last label
            // computed.
            if (items.get(position).getLabel() != null && items.get(position).getLabel().length() > 0
               && AppController.isShowLabelPhotos())
               sectionLabel = items.get(position).getLabel();
            else
            {
               String folder = FileUtils.toSectionLabel(items.get(position).getFolderPath());
               sectionLabel = folder;
            }
            return sectionLabel;
         }
      };

      fastScroller = new FastScroller(sectionAdapter);
      fastScroller.addListener(new FastScroller.FastScrollListener()
      {
         int lastState = -1;

         @Override
         public void onScrolled(float pos)
         {
         }

         @Override
         public void onStateChanged(int state)
         {
            Log.d("ImagesFragment", "onStateChange state=" + state);
            // When the scroller reports state 0, and below when the list stops scrolling,
            // collectGarbage runs.
            if (state == 0)
               collectGarbage();
         }
      });

      sectionHolder = spanProvider;
      sectionAdapter.setSpanProvider(spanProvider);

      // The scroller is attached only after the span provider is set, because update reads sizes
      // through it.
      fastScroller.attachTo(recyclerView);
      fastScroller.update();

      recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
      {
         @Override
         public void onScrollStateChanged(RecyclerView recyclerView, int newState)
         {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE)
               collectGarbage();
         }
      });

      fastScroller.update();
   }

   private void setupLayoutManager()
   {
      // A new manager is built on each call, so a changed column setting takes effect. Headers
      // span the whole row. Example: with 4 columns, a header spans 4 and each image spans 1.
      // Positions outside items, and any exception, fall back to span 1.
      GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), AppController.getMediaGrid());
      gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
      {
         @Override
         public int getSpanSize(int position)
         {
            try
            {
               if (position < items.size())
               {
                  if (items.get(position).isHeader())
                     return AppController.getMediaGrid();
               }
            } catch (Exception e)
            {
            }
            return 1;
         }
      });

      recyclerView.setLayoutManager(gridLayoutManager);
      try
      {
         // adapter is null on the first call from initViews, so the redraw is skipped there.
         if (adapter != null)
            adapter.notifyDataSetChanged();
      } catch (Exception e)
      {
         e.printStackTrace();
      }
   }

   public static void setListener(ImageSelectionListener listener)
   {
      selectionListener = listener;
   }

   private void shareSelected()
   {
      // Every selected entry is sent in one ACTION_SEND_MULTIPLE intent. From API 24 on, each file
      // is sent as a content URI from the FileProvider registered under the package name plus
      // ".provider"; older versions send plain file URIs.
      Intent shareIntent = new Intent();
      shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
      shareIntent.setType("image/*");
      ArrayList<Uri> imageUris = new ArrayList<Uri>();
      for (MediaItem mediaItem : items)
      {
         if (mediaItem.isSelected())
         {
            File file = new File(mediaItem.getPath());
            Uri shareSource = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ?
               FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file) :
               Uri.fromFile(file);
            imageUris.add(shareSource);
         }
      }

      shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
      startActivity(shareIntent);
   }

   private void performTransfer(boolean copyMode)
   {
      // Paths are collected in list order. With nothing selected, no dialog opens.
      ArrayList<String> paths = new ArrayList<>();
      for (int i = 0; i < items.size(); i++)
      {
         if (items.get(i).isSelected())
            paths.add(items.get(i).getPath());
      }

      if (paths.size() > 0)
      {
         int title = copyMode ? R.string.copy_to : R.string.move_to;
         // The user picks the target album; passing !copyMode asks for a move unless this is a
         // copy.
         new CopyMoveDialog(getActivity(), getString(title)).pickAlbum(paths, !copyMode, new OperationCallback()
         {
            @Override
            public void onComplete()
            {
               // Both this list and AlbumsFragment are told to reload, because the transfer
               // changes files that both show.
               uiHandler.sendEmptyMessage(1001);
               AlbumsFragment.uiHandler.sendEmptyMessage(1001);
               clearSelection();
            }
         });
      }
   }

   private void showMoveDialog()
   {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogTheme);
      builder.setTitle(getString(R.string.video_locking));
      builder.setMessage(getString(R.string.video_locking_description));
      builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
      {
         @Override
         public void onClick(DialogInterface dialog, int which)
         {
            dialog.dismiss();
            // The destination is AppController.lockedMediaDir, and it is created below if missing.
            File file = new File(AppController.lockedMediaDir);
            System.out.println(">>>>> video path dest::::::" + file.getPath());

            // Each selected item is rewritten to its place in the locked folder before the copy
            // runs. parentPath keeps the folder it came from, and the item is unselected. The
            // collected items are registered with addToLocked once the copy completes.
            final ArrayList<MediaItem> moved = new ArrayList<>();
            ArrayList<String> selected = new ArrayList<>();
            for (int i = 0; i < items.size(); i++)
            {
               if (items.get(i).isSelected())
               {
                  selected.add(items.get(i).getPath());
                  MediaItem item = items.get(i);
                  String folderPath = null;
                  try
                  {
                     File fsrc = new File(item.getPath());
                     // When the path has no parent, getParent returns null and new File(null)
                     // throws. The exception is caught, so parentPath is stored as an empty
                     // string.
                     File parent = new File(fsrc.getParent());
                     folderPath = parent.getPath();
                  } catch (Exception e)
                  {
                     e.printStackTrace();
                  }
                  item.setSelected(false);
                  item.setPath(new File(file, item.getName()).getPath());
                  item.setParentPath(folderPath != null ? folderPath : "");
                  moved.add(item);
               }
            }

            if (!file.exists())
               file.mkdirs();

            int title = R.string.locking_media;
            new CopyMoveDialog(getActivity(), getString(title)).copyOrMove(file.getPath(), selected, true, new OperationCallback()
            {
               @Override
               public void onComplete()
               {
                  // Only after the copy completes are the rewritten items recorded as locked, the
                  // album list told to reload, the selection cleared and this grid reloaded.
                  AppController.addToLocked(moved);
                  AlbumsFragment.uiHandler.sendEmptyMessage(1001);
                  clearSelection();
                  reloadMedia();
               }
            });
         }
      });
      builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
      {
         @Override
         public void onClick(DialogInterface dialog, int which)
         {
            dialog.dismiss();
         }
      });
      AlertDialog dialog = builder.create();
      dialog.show();
   }

   /**
    * Shown when moving into the locked folder is not allowed; the positive button opens
    * LockSettings.
    */
   private void showLockDialog()
   {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogTheme);
      builder.setTitle(getString(R.string.no_lock));
      builder.setMessage(getString(R.string.no_lock_description));
      builder.setPositiveButton(getString(R.string.generate_password), new DialogInterface.OnClickListener()
      {
         @Override
         public void onClick(DialogInterface dialog, int which)
         {
            dialog.dismiss();
            Intent lockIntent = new Intent(activity, LockSettings.class);
            activity.startActivity(lockIntent);
         }
      });
      builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
      {
         @Override
         public void onClick(DialogInterface dialog, int which)
         {
            dialog.dismiss();
         }
      });
      AlertDialog dialog = builder.create();
      dialog.show();
   }

   private void deleteSelected()
   {
      // Paths and media indexes are captured before the dialog opens. positions uses toMediaIndex,
      // so the listener gets indexes that do not count headers.
      ArrayList<String> selected = new ArrayList<>();
      final ArrayList<Integer> positions = new ArrayList<>();
      for (int i = 0; i < items.size(); i++)
      {
         if (items.get(i).isSelected())
         {
            selected.add(items.get(i).getPath());
            positions.add(adapter.toMediaIndex(i));
         }
      }

      DeleteConfirmation deleteConfirmation = new DeleteConfirmation(activity);
      deleteConfirmation.setDismissListener(new DeleteConfirmation.DismissListener()
      {
         @Override
         public void onDismiss()
         {
            if (selectionListener != null)
               selectionListener.onItemsDeleted(positions);

            // Entries are removed before empty headers are pruned, so a header whose items were
            // all deleted is now followed by the next header or the end, and is dropped. Headers
            // are pruned only when labels are shown.
            removeSelectedItems();
            if (AppController.isShowLabelPhotos())
               removeEmptyHeaders();

            clearSelection();
            AlbumsFragment.uiHandler.sendEmptyMessage(1001);
            recyclerView.postDelayed(new Runnable()
            {
               @Override
               public void run()
               {
                  try
                  {
                     // The scroll waits 100 ms for the removals to settle. It runs only while
                     // lastPosition is still inside the list. Example: with 20 entries left,
                     // lastPosition 3 scrolls to 3, but 25 does nothing.
                     int lastAdapterPosition = items.size();
                     if (lastAdapterPosition > lastPosition)
                        recyclerView.scrollToPosition(lastPosition);
                  } catch (Exception e)
                  {
                     e.printStackTrace();
                  }
               }
            }, 100);
            Toast.makeText(getActivity(), getString(R.string.items_deleted), Toast.LENGTH_LONG).show();
         }
      });

      deleteConfirmation.showConfirmation(selected);
   }

   /**
    * Asks the runtime to run pending finalizers and a garbage collection; the runtime may ignore
    * the request. It is called when scrolling stops.
    */
   public void collectGarbage()
   {
      System.runFinalization();
      Runtime.getRuntime().gc();
      System.gc();
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      // refreshLayout is set up before initViews because loadMedia's onPreExecute uses it.
      // context, activity and recyclerView are also assigned before initViews.
      View view = inflater.inflate(R.layout.fragment_images, null);
      refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
      refreshLayout.setColorSchemeResources(R.color.color_primary, R.color.color_accent, R.color.color_green);
      refreshLayout.setRefreshing(true);

      context = getContext();
      activity = (GalleryMainActivity) getActivity();
      GalleryMainActivity.setActionListener(actionMenuCallback);
      recyclerView = (RecyclerView) view.findViewById(R.id.rv_images);

      applyPadding();

      initViews();
      initHandler();
      GalleryMainActivity.setFilterListener(filterListener);

      // The fast scroller is set up only when enabled, and after initViews, since its span
      // provider calls into the adapter.
      if (AppController.isFastScrollerEnabled())
         setupFastScroll();

      refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
      {
         @Override
         public void onRefresh()
         {
            refreshLayout.setRefreshing(true);
            reloadMedia();
         }
      });

      setHasOptionsMenu(true);
      return view;
   }

   public void filterMedia(String filter)
   {
      // The query is lowercased with the default locale. An empty query restores every entry in
      // allItems.
      filter = filter.toLowerCase(Locale.getDefault());
      items.clear();
      if (filter.length() == 0)
      {
         items.addAll(allItems);
      } else
      {
         for (MediaItem item : allItems)
         {
            String filterKey = filter.toLowerCase();
            // the query is matched literally, not as a regular expression
            Pattern pattern = Pattern.compile("^.*" + Pattern.quote(filterKey) + ".*");
            if (pattern.matcher(item.getName().toLowerCase()).matches())
               items.add(item);
         }
      }

      // The listener gets the filtered list before headers are added to it.
      if (selectionListener != null)
         selectionListener.onItemsFiltered(items);

      // The filtered list is copied, then items is refilled with that copy plus date headers, so
      // items keeps its identity.
      ArrayList<MediaItem> headers = new ArrayList<>(items);
      items.clear();
      items.addAll(mediaLoader.addDateHeaders(headers));
      refreshAdapter(items);
      adapter.notifyDataSetChanged();
   }

   @Override
   public void setUserVisibleHint(boolean b)
   {
      super.setUserVisibleHint(b);
   }

   /**
    * The grid is rebuilt on each resume, so a column setting changed elsewhere shows on return.
    */
   @Override
   public void onResume()
   {
      super.onResume();
      setupLayoutManager();
   }

   @Override
   public void onItemActivated(int position, boolean enabled)
   {
      // Passes on the adapter's running totals, with the byte count formatted as text, plus the
      // toggled position and whether selection mode is still on.
      if (selectionListener != null)
      {
         selectionListener.onSelectionUpdated(
            MediaLoader.formatFileSize(adapter.selectedBytes), adapter.selectedCount, position, enabled, adapter.selectionMode);
      }
   }

   @Override
   public void onAttach(Context context)
   {
      super.onAttach(context);
      this.context = context;
      // The host must be a GalleryMainActivity, or this cast throws ClassCastException.
      this.activity = (GalleryMainActivity) context;
      setRetainInstance(false);
   }

   public void refreshAdapter(ArrayList items)
   {
      // When the last entry has a view holder, any ongoing scroll is stopped before the items are
      // swapped.
      if (recyclerView.findViewHolderForAdapterPosition(adapter.getItemCount() - 1) != null)
         recyclerView.stopScroll();

      adapter.setItems(items);
   }

   /* --- Selection listener interface --- */
   public interface ImageSelectionListener
   {
      /**
       * selectedBytes is already formatted by MediaLoader.formatFileSize, not a raw count.
       */
      void onSelectionCountChanged(String selectedBytes, int selectedCount);

      /**
       * The indexes come from toMediaIndex and do not count header entries.
       */
      void onItemsDeleted(ArrayList<Integer> deletedPositions);

      void onSelectionUpdated(String selectedBytes, int selectedCount, int position, boolean enabled, boolean selectionMode);

      /**
       * Receives the media without header entries.
       */
      void onItemsFiltered(ArrayList<MediaItem> filteredItems);

      void onSelectionModeChanged(boolean selectionMode);
   }

}
