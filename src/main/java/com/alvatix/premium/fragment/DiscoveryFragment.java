/*
 * Shows a discovery feed in which the first load merges up to three header cards with the first
 * list page, and later loads fetch list pages only. loadPageAsync gets its stream from
 * buildPageObservable. On the first load that stream zips the banner, carousel, feed, list and
 * related-tag requests, each header source falling back to EMPTY_PAGE. pageCombiner places the
 * chosen header cards ahead of the list cards and counts them in addedCardCount. pageResultAction
 * then removes repeated id-2011 cards, passes the cards to the base class and updates nextOffset
 * and pageRequestHelper. An RxBus subscription reports click events and releases a deferred load
 * report, and the scroll state pauses or resumes ScrollPauseManager.
 */
package com.alvatix.premium.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;
import com.alvatix.mixed_list.data.CacheControl;
import com.alvatix.premium.app.PhoenixApplication;
import com.alvatix.premium.configs.Config;
import com.alvatix.premium.dialog.coordinator.PopCoordinator;
import com.alvatix.premium.log.ReportPropertyBuilder;
import com.alvatix.util.ProductionEnv;
import com.wandoujia.base.utils.RxBus;
import com.wandoujia.em.common.proto.Card;
import com.wandoujia.em.common.proto.ListPageResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.download.CardFactory;
import app.download.FeedLoadReporter;
import app.download.IoScheduler;
import app.download.ListFragmentBinder;
import app.download.ListUrlBuilder;
import app.download.NumberUtils;
import app.download.PageRequest;
import app.download.PageRequestHelper;
import app.download.PageUrlUtils;
import app.download.ScrollPauseManager;
import app.download.TabReselectHandler;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func5;

/**
 * Relies on the base class's listModel, sourceUrl, nextOffset and isFirstLoad fields.
 * pageRequestHelper stays null until onCreateView runs.
 */
public class DiscoveryFragment extends PlayableListFragment implements TabReselectHandler {
   private static final String BANNER_URL;
   /**
    * A page with no cards. The header sources fall back to it so that zip still gets an item from
    * each of them.
    */
   private static final ListPageResponse EMPTY_PAGE;
   private static final String TAG;
   // Number of header cards placed in front of the list cards.
   private int addedCardCount = 0;
   private boolean isFirstDiscovery;
   // Puts the first card of each header page in front of the first list page.
   private Func5<ListPageResponse, ListPageResponse, ListPageResponse, Pair<PageRequest, ListPageResponse>, ListPageResponse, Pair<PageRequest, ListPageResponse>> pageCombiner = new Func5() {
      @Override
      public Object call(Object bannerPage, Object carouselPage, Object feedPage, Object listPage, Object relatedTagsPage) {
         return mergeResponses((ListPageResponse) bannerPage, (ListPageResponse) carouselPage, (ListPageResponse) feedPage, (Pair) listPage, (ListPageResponse) relatedTagsPage);
      }

      // Example: a banner page [B], an empty carousel, a feed page whose first card has 12
      // subcards, and a list page [L1, L2] give [B, F(first 8 subcards), L1, L2] with
      // addedCardCount 2. Related tags are used only when the feed page has no cards. A feed card
      // with fewer than three subcards adds nothing and also keeps the related tags out.
      public Pair<PageRequest, ListPageResponse> mergeResponses(ListPageResponse bannerPage, ListPageResponse carouselPage, ListPageResponse feedPage, Pair<PageRequest, ListPageResponse> listPage, ListPageResponse relatedTagsPage) {
         ArrayList cards = new ArrayList();
         // Recounted on every merge, so each zipped load starts from zero.
         DiscoveryFragment.this.addedCardCount = 0;
         if(bannerPage != null && bannerPage.card != null && !bannerPage.card.isEmpty()) {
            cards.add(bannerPage.card.get(0));
            DiscoveryFragment.this.addedCardCount = DiscoveryFragment.this.addedCardCount + 1;
         }

         if(carouselPage != null && carouselPage.card != null && !carouselPage.card.isEmpty()) {
            cards.add(carouselPage.card.get(0));
            DiscoveryFragment.this.addedCardCount = DiscoveryFragment.this.addedCardCount + 1;
         }

         Card headerCard;
         if(feedPage != null && feedPage.card != null && !feedPage.card.isEmpty()) {
            headerCard = (Card)feedPage.card.get(0);
            if(headerCard.subcard != null && headerCard.subcard.size() >= 3) {
               int size = headerCard.subcard.size();
               int limit;
               // Caps the subcards at eight: 12 become the first 8, while 5 stay 5.
               if(8 <= size) {
                  limit = 8;
               } else {
                  limit = size;
               }

               List<Card> subcards = headerCard.subcard.subList(0, limit);
               cards.add(headerCard.newBuilder().subcard(subcards).build());
               DiscoveryFragment.this.addedCardCount = DiscoveryFragment.this.addedCardCount + 1;
            }
         } else if(relatedTagsPage != null && relatedTagsPage.card != null && !relatedTagsPage.card.isEmpty()) {
            // Index 0 puts the related-tags card ahead of any banner or carousel card, while the
            // other headers follow in arrival order.
            cards.add(0, relatedTagsPage.card.get(0));
            DiscoveryFragment.this.addedCardCount = DiscoveryFragment.this.addedCardCount + 1;
         }

         // With no list response no header is kept. The null request in the result makes
         // loadPageAsync's filter drop it.
         if(listPage.second != null) {
            cards.addAll(listPage.second.card);
            // The merged page keeps the list response's other fields, such as clear and
            // nextOffset, and stays paired with the list request.
            return new Pair<>(listPage.first, listPage.second.newBuilder().card(cards).build());
         } else {
            DiscoveryFragment.this.addedCardCount = 0;
            return new Pair<>(null, DiscoveryFragment.EMPTY_PAGE);
         }
      }
   };
   /**
    * Load report held back while a pop is showing. The next 1096 event runs it and clears it.
    */
   private DiscoveryFragment.PendingLoad pendingAction = null;
   /**
    * Builds each list request and is told whether the result replaced or extended the list.
    */
   private PageRequestHelper pageRequestHelper;
   /**
    * Runs on the main thread for each result that passed loadPageAsync's filter.
    */
   private final Action1 pageResultAction = new Action1() {
      @Override
      public void call(Object result) {
         handlePageResult((Pair) result);
      }

      public void handlePageResult(Pair<PageRequest, ListPageResponse> result) {
         ListPageResponse response = result.second;
         PageRequest request = result.first;
         ListPageResponse page;
         // The clear flag is kept only for direction 0. Results for any other direction are forced
         // to clear=false.
         if(response.clear && request.direction == 0) {
            page = response.newBuilder().clear(true).build();
         } else {
            page = response.newBuilder().clear(false).build();
         }

         // Repeated id-2011 cards are removed before the cards reach the list.
         page = DiscoveryFragment.this.filterDuplicateCards(page);
         if(page != null && page.card != null) {
            // The request records where the next page starts, for pageRequestHelper.
            request.nextOffset = page.nextOffset;
            // A clearing result on an existing list comes from requestListPage alone, which
            // carries no header cards, so the header count drops to zero. On the first load the
            // list is still null, so the merged count stays.
            if(page.clear.booleanValue() && DiscoveryFragment.this.listModel.getCards() != null) {
               DiscoveryFragment.this.addedCardCount = 0;
            }
            DiscoveryFragment.this.onCardsLoaded(page.card, DiscoveryFragment.this.hasMore(page), page.clear.booleanValue(), request.direction);
            DiscoveryFragment.this.nextOffset = page.nextOffset;
            // Tells the helper whether this request replaced or extended the list.
            if(page.clear.booleanValue()) {
               DiscoveryFragment.this.pageRequestHelper.onPageReset(request);
            } else {
               DiscoveryFragment.this.pageRequestHelper.onPageAppended(request);
            }

         } else {
            String message;
            if(page == null) {
               message = "page=null";
            } else {
               message = "page.card=null";
            }

            // A page without a card list is raised as a failure instead of being shown.
            throw new RuntimeException(message);
         }
      }
   };
   private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
         super.onScrollStateChanged(recyclerView, newState);
         // Paused while the list is dragged or settles after a fling, and resumed once it is idle.
         if(newState == RecyclerView.SCROLL_STATE_IDLE) {
            ScrollPauseManager.getInstance().resume("DiscoveryFragment", false);
         } else if(newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
            ScrollPauseManager.getInstance().pause("DiscoveryFragment");
         }

      }

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      }
   };

   static {
      TAG = "DiscoveryFragment";
      // Relative path for the banner list with a style=single query. It is fetched only when the
      // source URL asks for a carousel.
      BANNER_URL = Uri.parse("/list/banners").buildUpon().appendQueryParameter("style", "single").build().toString();
      EMPTY_PAGE = (new ListPageResponse.Builder()).build();
   }

   private boolean isFeedStreamUrl() {
      return !TextUtils.isEmpty(this.sourceUrl) && this.sourceUrl.contains("list/feedStream");
   }

   private Observable<ListPageResponse> requestBannerPage() {
      // getBooleanQueryParameter reads the value as true unless it is missing, "false" or "0".
      if(!Uri.parse(this.sourceUrl).getBooleanQueryParameter("carousel", false)) {
         return Observable.just(EMPTY_PAGE);
      } else {
         // Level 2 is Log.VERBOSE, so the URL is logged only when verbose logging is enabled for
         // this tag.
         if(Log.isLoggable(TAG, 2)) {
            Log.v(TAG, "send banner request url:" + this.sourceUrl);
         }

         Observable<ListPageResponse> observable = this.getListRequester().fetchList(BANNER_URL, (String)null, -1, false, CacheControl.NORMAL);
         // The filter comes before onErrorResumeNext, so the RuntimeException it throws for a null
         // page also ends as EMPTY_PAGE. A response whose first card is not id 2011 is dropped,
         // and defaultIfEmpty then emits EMPTY_PAGE so zip still gets an item.
         return observable == null?Observable.just(EMPTY_PAGE):observable.filter(new Func1() {
            @Override
            public Object call(Object response) {
               return isCarouselValid((ListPageResponse) response);
            }

            public Boolean isCarouselValid(ListPageResponse response) {
               if(response != null && response.card != null) {
                  return response.card.isEmpty()?Boolean.valueOf(false):Boolean.valueOf(response.card.get(0) != null && ((Card)response.card.get(0)).cardId.intValue() == 2011);
               } else {
                  String message;
                  if(response == null) {
                     message = "page=null";
                  } else {
                     message = "page.card=null";
                  }

                  throw new RuntimeException(message);
               }
            }
         }).onErrorResumeNext(new Func1() {
            @Override
            public Object call(Object error) {
               return recoverFromError((Throwable) error);
            }

            public Observable<? extends ListPageResponse> recoverFromError(Throwable error) {
               ProductionEnv.throwExceptForDebugging(error);
               return Observable.just(DiscoveryFragment.EMPTY_PAGE);
            }
         }).defaultIfEmpty(EMPTY_PAGE);
      }
   }

   private Observable<ListPageResponse> requestCarouselPage() {
      // When no carousel URI can be derived from the source URL, there is no carousel section.
      Uri uri = ListUrlBuilder.carouselUri(this.sourceUrl);
      if(uri == null) {
         return Observable.just(EMPTY_PAGE);
      } else {
         // Requests a page size of ten. Unlike the banner, the response is not filtered, and any
         // failure becomes EMPTY_PAGE after ProductionEnv.throwExceptForDebugging sees it.
         Observable<ListPageResponse> observable = this.getListRequester().fetchList(uri.toString(), (String)null, 10, false, CacheControl.NORMAL);
         return observable == null?Observable.just(EMPTY_PAGE):observable.onErrorResumeNext(new Func1() {
            @Override
            public Object call(Object error) {
               return recoverFromError((Throwable) error);
            }

            public Observable<? extends ListPageResponse> recoverFromError(Throwable error) {
               ProductionEnv.throwExceptForDebugging(error);
               return Observable.just(DiscoveryFragment.EMPTY_PAGE);
            }
         });
      }
   }

   private Observable<ListPageResponse> requestFeedPage() {
      // When no feed URI can be derived from the source URL, there is no feed section.
      Uri uri = ListUrlBuilder.feedUri(this.sourceUrl);
      if(uri == null) {
         return Observable.just(EMPTY_PAGE);
      } else {
         // pageCombiner later trims the first feed card to at most eight subcards.
         Observable<ListPageResponse> observable = this.getListRequester().fetchList(uri.toString(), (String)null, -1, false, CacheControl.NORMAL);
         return observable == null?Observable.just(EMPTY_PAGE):observable.onErrorResumeNext(new Func1() {
            @Override
            public Object call(Object error) {
               return recoverFromError((Throwable) error);
            }

            public Observable<? extends ListPageResponse> recoverFromError(Throwable error) {
               ProductionEnv.throwExceptForDebugging(error);
               return Observable.just(DiscoveryFragment.EMPTY_PAGE);
            }
         });
      }
   }

   private Observable<ListPageResponse> requestRelatedTagsPage() {
      Bundle arguments = this.getArguments();
      if(arguments == null) {
         return Observable.just(EMPTY_PAGE);
      } else {
         String tagId = arguments.getString("tag_id");
         String tagName = arguments.getString("tag_name");
         boolean showRelatedTag = arguments.getBoolean("show_related_tag", false);
         long tagIdValue = NumberUtils.parseLong(tagId);
         // Needs a tag_id that parses to a positive number and show_related_tag set to true.
         if(tagIdValue > 0L && showRelatedTag) {
            Uri uri = ListUrlBuilder.relatedTagsUri((String)null, Long.valueOf(tagIdValue), tagName);
            // Uses a page size of 15. Responses without cards are dropped, and defaultIfEmpty then
            // emits EMPTY_PAGE.
            return this.getListRequester().fetchList(uri.toString(), (String)null, 15, false, CacheControl.NORMAL).filter(new Func1() {
               @Override
               public Object call(Object response) {
                  return hasCards((ListPageResponse) response);
               }

               public Boolean hasCards(ListPageResponse response) {
                  return Boolean.valueOf(response.card != null && !response.card.isEmpty());
               }
            }).map(new Func1() {
               @Override
               public Object call(Object response) {
                  return buildRelatedTagsPage((ListPageResponse) response);
               }

               // Example: four tag cards become one card with id 27 whose subcards are a title
               // card (id 26, carrying the localized related label) followed by the four tags. The
               // page is marked clear and has no next offset.
               public ListPageResponse buildRelatedTagsPage(ListPageResponse response) {
                  ArrayList cards = new ArrayList(response.card);
                  Card titleCard = CardFactory.newBuilder().cardId(Integer.valueOf(26)).annotation(20016, DiscoveryFragment.this.getString(com.wandoujia.rpc.R.string.related)).build();
                  cards.add(0, titleCard);
                  Card containerCard = CardFactory.newBuilder().cardId(Integer.valueOf(27)).subcards(cards).build();
                  return (new ListPageResponse.Builder()).card(Collections.singletonList(containerCard)).clear(true).nextOffset(null).build();
               }
            }).defaultIfEmpty(EMPTY_PAGE).onErrorResumeNext(new Func1() {
               @Override
               public Object call(Object error) {
                  return recoverFromError((Throwable) error);
               }

               // Unlike the other header requests, failures here become EMPTY_PAGE without going
               // through ProductionEnv.throwExceptForDebugging.
               public Observable<? extends ListPageResponse> recoverFromError(Throwable error) {
                  return Observable.just(DiscoveryFragment.EMPTY_PAGE);
               }
            });
         } else {
            return Observable.just(EMPTY_PAGE);
         }
      }
   }

   private void scrollToTopAndRefresh() {
      // Does nothing when the list view is absent.
      final RecyclerView recyclerView = this.getRecyclerView();
      if(recyclerView != null) {
         recyclerView.smoothScrollToPosition(0);
         // smoothScrollToPosition animates, so after 200 ms the list jumps straight to position 0
         // and refreshes. The attach check skips this when the view went away during the delay.
         IoScheduler.HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
               if(ViewCompat.isAttachedToWindow(recyclerView)) {
                  recyclerView.scrollToPosition(0);
                  DiscoveryFragment.this.refresh(true);
               }
            }
         }, 200L);
      }
   }

   private void subscribeToRxBus() {
      // Listens for events 1083 and 1096 on the main thread, composed with
      // getLifecycleTransformer.
      RxBus.getInstance().filter(1083, 1096).compose(RxBus.OBSERVE_ON_MAIN_THREAD).compose(this.getLifecycleTransformer()).subscribe(new Action1() {
         @Override
         public void call(Object event) {
            handleEvent((RxBus.Event) event);
         }

         public void handleEvent(RxBus.Event event) {
            int what = event.what;
            String action;
            Uri uri;
            switch(what) {
            case 1083:
               // Events that arrive after the fragment is no longer alive are ignored.
               if(!DiscoveryFragment.this.isFragmentAlive()) {
                  return;
               }

               // A 1083 event carries the click action in obj1 and the target URL in obj2, and
               // both must be non-empty strings.
               if(event.obj1 instanceof String && event.obj2 instanceof String) {
                  action = (String)event.obj1;
                  String url = (String)event.obj2;
                  if(!TextUtils.isEmpty(action) && !TextUtils.isEmpty(url)) {
                     uri = Uri.parse(url);
                     // Only clicks whose URL maps to this fragment's page URL are reported.
                     if(!TextUtils.equals(PageUrlUtils.toPageUrl(uri), DiscoveryFragment.this.getPageUrl())) {
                        return;
                     }

                     String category = Uri.parse(url).getQueryParameter("category");
                     String jumpType;
                     // jump_type is "tab" when the clicked URL carries a category parameter, and
                     // empty otherwise.
                     if(TextUtils.isEmpty(category)) {
                        jumpType = "";
                     } else {
                        jumpType = "tab";
                     }

                     new ReportPropertyBuilder().setEventName("Click").setAction(action).setProperty("jump_type", jumpType).setProperty("url", url).setProperty("category", category).reportEvent();
                     return;
                  }
               }
               break;
            case 1096:
               // Releases the deferred first-load report once. Later 1096 events find it null and
               // do nothing.
               if(DiscoveryFragment.this.pendingAction != null) {
                  DiscoveryFragment.this.pendingAction.run();
                  DiscoveryFragment.this.pendingAction = null;
                  return;
               }
            }

         }
      }, new Action1() {
         @Override
         public void call(Object error) {
            handleError((Throwable) error);
         }

         public void handleError(Throwable error) {
            // Subscriber errors are wrapped in IllegalStateException and passed to
            // ProductionEnv.throwExceptForDebugging.
            ProductionEnv.throwExceptForDebugging(new IllegalStateException(error));
         }
      });
   }

   @Override
   public ListPageResponse filterDuplicateCards(ListPageResponse response) {
      // Acts only on non-clearing pages when the current list starts with a card whose id is 2011,
      // and then drops every id-2011 card from the new page. Example: list [2011, A] with incoming
      // [2011, C, D] gives [C, D]. A clearing page, or a list that starts with another card,
      // passes through unchanged.
      if(!response.clear && this.listModel.getCards() != null && this.listModel.getCards().size() != 0 && ((Card)this.listModel.getCards().get(0)).cardId.intValue() == 2011) {
         List<Card> cards = new ArrayList<>();
         Iterator<Card> iterator = response.card.iterator();

         while(iterator.hasNext()) {
            Card card = iterator.next();
            if(card.cardId.intValue() != 2011) {
               cards.add(card);
            }
         }

         return response.newBuilder().card(cards).build();
      } else {
         return response;
      }
   }

   @Override
   public void loadPageAsync(boolean forceRefresh, int direction) {
      // Records the direction, the source URL and the current offset in the base class before the
      // request starts.
      this.setRequestState(direction, this.sourceUrl, this.nextOffset);
      this.onRequestStarted();
      // The subscription is kept in pageSubscription and added to the fragment's subscriptions.
      // Results with a null request, from a missing helper or list response, are dropped here and
      // never reach pageResultAction.
      this.addSubscription(this.pageSubscription = this.buildPageObservable(direction)
      		.observeOn(AndroidSchedulers.mainThread())
      		.filter(new Func1() {
               @Override
               public Object call(Object pair) {
                  return isValid((Pair) pair);
               }

               public Boolean isValid(Pair<PageRequest, ListPageResponse> pair) {
                  return Boolean.valueOf(pair.first != null);
               }
            })
      		.subscribe(this.pageResultAction, this.errorAction));
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = super.onCreateView(inflater, container, savedInstanceState);
      // Built here, so a list request made before onCreateView gets a result with no request.
      this.pageRequestHelper = new PageRequestHelper(this.getContext(), this.sourceUrl);
      boolean firstDiscovery;
      if(this.getArguments() != null && this.getArguments().getBoolean("arg_is_first_discovery", false)) {
         firstDiscovery = true;
      } else {
         firstDiscovery = false;
      }

      this.isFirstDiscovery = firstDiscovery;
      // The listener drives ScrollPauseManager for as long as this view exists.
      this.getRecyclerView().addOnScrollListener(this.scrollListener);
      return view;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Subscribed once per fragment instance, before any view is created.
      this.subscribeToRxBus();
   }

   @Override
   protected void onPageResult(final List<Card> cards, final int direction) {
      super.onPageResult(cards, direction);
      // For feed-stream URLs, ends the timing that onRequestStarted began and reports it.
      if(this.isFeedStreamUrl()) {
         PhoenixApplication.requestTracker.markEnd("feedStreamRequest");
         PhoenixApplication.requestTracker.reportFeedStreamRequest(this.sourceUrl);
      }

      // First load: the report goes out at once unless a pop is showing. In that case only a
      // non-empty card count is stored in pendingAction for the 1096 event, and an empty result
      // shown during a pop is not reported.
      if(this.isFirstLoad) {
         if(!PopCoordinator.getInstance(this.getActivity()).isPopShowing()) {
            FeedLoadReporter.reportLoaded(this, cards, direction);
         } else if(cards != null && !cards.isEmpty()) {
            this.pendingAction = new DiscoveryFragment.PendingLoad(cards.size(), direction);
         }

         this.isFirstLoad = false;
      } else {
         // Later loads report once the refresh layout returns to RefreshState.None, and the
         // listener then removes itself. Setting a new listener replaces any listener still
         // waiting from an earlier load.
         SmartRefreshLayout layout = this.getRefreshLayout();
         if(layout != null) {
            layout.setOnMultiPurposeListener(new SimpleMultiPurposeListener() {
               @Override
               public void onStateChanged(RefreshLayout refreshHost, RefreshState oldState, RefreshState newState) {
                  super.onStateChanged(refreshHost, oldState, newState);
                  if(newState == RefreshState.None) {
                     FeedLoadReporter.reportLoaded(DiscoveryFragment.this, cards, direction);
                     refreshHost.setOnMultiPurposeListener(null);
                  }

               }
            });
         }
      }

   }

   @Override
   public void onReloadData() {
      super.onReloadData();
   }

   @Override
   public boolean tryScrollToTopOnBack() {
      // Consumes the back press only when the list is scrolled away from the top, back-to-top is
      // enabled and the config asks for a refresh on back. It calls the base scroll-to-top rather
      // than this class's override, then refreshes.
      if(ViewCompat.canScrollVertically(this.getRecyclerView(), -1) && this.backToTopEnabled && Config.isRefreshOnBackPressed()) {
         super.onScrollToTopRequested();
         this.refresh(true);
         return true;
      } else {
         return false;
      }
   }

   @Override
   public void onScrollToTopRequested() {
      // Ignored while a load is running. At the top with back-to-top enabled, the list only
      // refreshes. Otherwise it scrolls up first and refreshes after 200 ms.
      if(!this.isLoading()) {
         if(!ViewCompat.canScrollVertically(this.getRecyclerView(), -1) && this.backToTopEnabled) {
            this.refresh(true);
         } else {
            this.scrollToTopAndRefresh();
         }
      }
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      ListFragmentBinder.INSTANCE.bind(this);
   }

   @Override
   protected void onRequestStarted() {
      super.onRequestStarted();
      if(this.isFeedStreamUrl()) {
         // Starts the feed-stream timing that onPageResult ends.
         PhoenixApplication.requestTracker.markStart("feedStreamRequest");
      }

   }

   @Override
   protected void prependCards(List<Card> cards, boolean hasMore) {
      // Passes the current header-card count to the list model together with the cards.
      this.listModel.prependCards(this.addedCardCount, cards, hasMore);
   }

   @Override
   protected void onCardsLoaded(List<Card> cards, boolean hasMore, boolean clear, int direction) {
      super.onCardsLoaded(cards, hasMore, clear, direction);
      // A direction-0 result is shown from the top of the list.
      if(direction == 0 && this.getRecyclerView() != null) {
         this.getRecyclerView().scrollToPosition(0);
      }

   }

   @Override
   protected void appendCards(List<Card> cards, boolean hasMore) {
      // Passes the same header-card count as prependCards.
      this.listModel.appendCards(this.addedCardCount, cards, hasMore);
   }

   private Observable<Pair<PageRequest, ListPageResponse>> buildPageObservable(int direction) {
      // While listModel has no card list, all five sources are zipped, and zip emits once each
      // source has produced an item. After that only the list page is requested, so header cards
      // come from the zipped load alone.
      return this.listModel.getCards() == null?Observable.zip(this.requestBannerPage(), this.requestCarouselPage(), this.requestFeedPage(), this.requestListPage(direction), this.requestRelatedTagsPage(), this.pageCombiner):this.requestListPage(direction);
   }

   /**
    * Holds the first-load card count and direction until the deferred report can run.
    */
   class PendingLoad implements Runnable {
      int count;
      int direction;

      public PendingLoad(int count, int direction) {
         this.count = count;
         this.direction = direction;
      }

      @Override
      public void run() {
         FeedLoadReporter.reportLoadedCount(DiscoveryFragment.this, this.count, this.direction);
      }
   }

   private Observable<Pair<PageRequest, ListPageResponse>> requestListPage(final int direction) {
      // Without the helper the result carries no request.
      if(this.pageRequestHelper == null) {
         return Observable.just(new Pair<PageRequest, ListPageResponse>(null, null));
      }

      // The helper supplies the URL, offset and direction for this request.
      final PageRequest request = this.pageRequestHelper.newRequest(direction);
      if(Log.isLoggable(DiscoveryFragment.TAG, 2)) {
         Log.v(DiscoveryFragment.TAG, "send list request url:" + request.url + "nextOffset:" + request.offset
               + " PAGE_SIZE:" + this.getPageSize() + " direction:" + direction + " useCache:" + CacheControl.NORMAL);
      }

      Observable<ListPageResponse> observable = this.getListRequester().fetchList(request.url, request.offset, this.getPageSize(), request.direction == 0, CacheControl.NORMAL);
      if(observable == null) {
         return Observable.just(new Pair<PageRequest, ListPageResponse>(null, null));
      }

      return observable.map(new Func1() {
         @Override
         public Object call(Object response) {
            return withPageInfo((ListPageResponse) response);
         }

         public Pair<PageRequest, ListPageResponse> withPageInfo(ListPageResponse response) {
            // Direction is set on the same request object that pageResultAction later updates with
            // the next offset and hands back to the helper.
            request.direction = direction;
            return new Pair<>(request, response);
         }
      });
   }
}
