/*
 * Coordinates which pop-up element an activity shows and when, with one coordinator per
 * FragmentActivity kept in a static map and registered as an observer of that activity's
 * lifecycle. Registered elements are scanned on create, start and resume, after each event, after
 * each add, and when the last showing pop finishes; an element pops only if its own condition,
 * lifecycle state and follow-up rules pass and a slot is reserved in currPopElements. At most two
 * pops show at once, and a second one is accepted only if it and the first agree that it may cover
 * it. Finishing the last showing pop starts a follow-up scan, and currFollowCount caps how long
 * such a chain grows. Listeners hear of each start and finish.
 */
package com.alvatix.premium.dialog.coordinator;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.support.v4.app.FragmentActivity;

import com.alvatix.util.ProductionEnv;
import com.wandoujia.base.utils.SystemUtil;
import com.wandoujia.base.utils.ThreadUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import app.download.BasePopElement;
import app.download.IPopCoordinator;
import app.download.PopElement;

public class PopCoordinator implements IPopCoordinator, LifecycleObserver {

    private FragmentActivity activity;

    /**
     * Collection of pop types
     */
    private List<BasePopElement> elements;

    /**
     * Pops that are showing now, with the one shown first at index 0; performCheckAndBlockPop
     * keeps the size at two or less, and every entry has to be released through finishPop.
     */
    private List<PopElement> currPopElements = new LinkedList<>();

    private List<PopListener> listeners;

    /**
     * Set to 1 when a pop starts with no previous one and raised by one for each follow-up. With
     * followLimit 2, a first pop sets 1, one follow-up passes because 1 < 2 and sets 2, and the
     * next follow-up is refused.
     */
    private int currFollowCount = 0;

    // Maximum length of a chain of follow-up pops
    private int followLimit = 2;

    /**
     * When true, scans return at once and new reservations are refused; pops already showing are
     * left alone.
     */
    private boolean disableAllPop = false;

    private PopCoordinator(FragmentActivity fragmentActivity) {
        this.activity = fragmentActivity;
        // Registering here is what makes the ON_CREATE, ON_START, ON_RESUME and ON_DESTROY
        // handlers below run.
        fragmentActivity.getLifecycle().addObserver(this);
    }

    /**
     * Keyed by activity; an entry is dropped in onActivityDestroy, so the same activity gets the
     * same coordinator until it is destroyed.
     */
    private static HashMap<Activity, IPopCoordinator> instances = new HashMap<>();

    public static IPopCoordinator getInstance(FragmentActivity act) {
        IPopCoordinator result = instances.get(act);
        if (result == null) {
            result = new PopCoordinator(act);
            instances.put(act, result);
        }
        return result;
    }

    /**
     * Each lifecycle step triggers a scan, because an element's isLifeStateMatch may only pass
     * once the activity reaches a later state.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    private void onActivityCreate() {
        popNext();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void onActivityResume() {
        popNext();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onActivityStart() {
        popNext();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void onActivityDestroy() {
        // Clears listeners and the map entry; the element list and any showing pops are not
        // touched.
        if (listeners != null) {
            listeners.clear();
        }
        instances.remove(activity);
    }

    private void notifyPopStart(PopElement ele) {
        if (listeners != null && listeners.size() > 0) {
            for (PopListener listener : listeners) {
                listener.onPopStart(ele);
            }
        }
    }

    private void notifyPopFinish(PopElement ele) {
        if (listeners != null && listeners.size() > 0) {
            for (PopListener listener : listeners) {
                listener.onPopFinish(ele);
            }
        }
    }

    /**
     * Elements get the event before the scan so that conditions changed by it are already in
     * effect when popNext checks them.
     */
    public void handleEvent(String event, Object param) {
        ProductionEnv.debugLog("PopCoordinator", "onEvent event: " + event + " param: " + param);
        dispatchEvent(event, param);
        popNext();
    }

    @Override
    public void onEvent(String event) {
        handleEvent(event, null);
    }

    private void dispatchEvent(String event, Object param) {
        if (elements != null && elements.size() > 0) {
            for (BasePopElement ele : elements) {
                ele.onEvent(event, param);
            }
        }
    }
    
    /**
     * Entry point for elements that want a slot themselves; unlike the scan, it notifies listeners
     * right after the slot is reserved.
     */
    @Override
    public boolean checkAndBlockPop(PopElement popElement) {
        boolean result = performCheckAndBlockPop(popElement);
        ProductionEnv.debugLog("PopCoordinator", "checkAndBlockPop result: " + result);
        if (result) {
            notifyPopStart(popElement);
        }
        return result;
    }

    /**
     * Returns true only after adding the element to currPopElements, so a true result reserves a
     * slot that the caller must release with finishPop. Checks run in order: null, activity state,
     * the disable flag, the main thread, the size cap, duplicates, then covering.
     */
    private boolean performCheckAndBlockPop(PopElement popElement) {
        ProductionEnv.debugLog("PopCoordinator", "performCheckAndBlockPop popElement: " + popElement);
        ProductionEnv.debugLog("PopCoordinator", "performCheckAndBlockPop currPopElements size: " + currPopElements.size());
        if (popElement == null) {
            ProductionEnv.debugLog("PopCoordinator", "performCheckAndBlockPop popElement is null");
            return false;
        }

        if (!SystemUtil.isActivityValid(activity)) {
            ProductionEnv.debugLog("PopCoordinator", "performCheckAndBlockPop activity is not valid");
            return false;
        }

        if (disableAllPop) {
            ProductionEnv.debugLog("PopCoordinator", "performCheckAndBlockPop disableAllPop");
            return false;
        }

        if (!ThreadUtil.currentOnMainThread()) {
            ProductionEnv.debugLog("PopCoordinator", "performCheckAndBlockPop not in main thread: ");
            return false;
        }

        // Two showing pops is the most allowed, whatever the covering rules say.
        if (currPopElements.size() >= 2) {
            ProductionEnv.debugLog("PopCoordinator", "performCheckAndBlockPop over size ");
            return false;
        }

        if (currPopElements.contains(popElement)) {
            ProductionEnv.debugLog("PopCoordinator", "performCheckAndBlockPop exist element");
            return false;
        }

        if (currPopElements.isEmpty()) {
            currPopElements.add(popElement);
            return true;
        }

        PopElement currPopEle = currPopElements.get(0);


        // Only the first showing pop is asked, and both sides must agree before the new pop may be
        // placed over it.
        if (currPopEle.canBeCoveredBy(popElement) && popElement.canCover(currPopEle)) {
            currPopElements.add(popElement);
            return true;
        }
        ProductionEnv.debugLog("PopCoordinator", "performCheckAndBlockPop cannot cover element");
        return false;
    }

    /**
     * Elements that are not showing are ignored, so finishing the same pop twice notifies
     * listeners only once.
     */
    @Override
    public void finishPop(PopElement popElement) {
        ProductionEnv.debugLog("PopCoordinator", "finishPop popElement: " + popElement);
        if (popElement == null) {
            return;
        }

        boolean result = currPopElements.remove(popElement);
        ProductionEnv.debugLog("PopCoordinator", "finishPop remove: " + result);
        if (!result) {
            return;
        }

        notifyPopFinish(popElement);

        // A BasePopElement that does not allow covering leaves the candidate list once it finishes
        // and is never scanned again; ones that allow covering stay registered.
        if (popElement instanceof BasePopElement && !((BasePopElement) popElement).allowsCover()) {
            if (elements != null && elements.size() > 0) {
                elements.remove(popElement);
            }
        }

        ProductionEnv.debugLog("PopCoordinator", "finishPop currPopElements.size(): " + currPopElements.size());
        // A follow-up is looked for only when nothing else is still showing, with the finished pop
        // passed as previous.
        if (currPopElements.size() == 0) {
            findElementToPop(popElement);
        }
    }

    private void popNext() {
        findElementToPop(null);
    }

    /**
     * The loop does not stop after a pop starts, so a later element in the same pass can still
     * take the second slot if it may cover the first; once two are showing,
     * performCheckAndBlockPop refuses the rest.
     */
    private void findElementToPop(PopElement previous) {
        ProductionEnv.debugLog("PopCoordinator", "findElementToPop previous: " + previous
                + " currFollowCount: " + currFollowCount
                + " disableAllPop: " + disableAllPop
        );
        if (disableAllPop || currPopElements.size() >= 2) {
            return;
        }

        if (elements == null || elements.size() <= 0) {
            return;
        }

        if (!SystemUtil.isActivityValid(activity)) {
            return;
        }

        Lifecycle.State state = activity.getLifecycle().getCurrentState();
        ProductionEnv.debugLog("PopCoordinator", "findElementToPop state: " + state);

        for (BasePopElement ele : elements) {
            ProductionEnv.debugLog("PopCoordinator", "findElementToPop element: " + ele);
            // All four checks are evaluated for every element, even when an earlier one has
            // already failed.
            boolean isConditionMatch = ele.isConditionMatch();
            boolean isLifeStateMatch = ele.isLifeStateMatch(state);
            boolean isPopValid = ele.checkCondition();
            boolean checkFollowPop = checkFollowPop(previous, ele);

            ProductionEnv.debugLog("PopCoordinator",
                    "findElementToPop isConditionMatch: " + isConditionMatch
                            + " isPopValid: " + (isPopValid)
                            + " isLifeStateMatch: " + isLifeStateMatch
                            + " checkFollowPop: " + checkFollowPop);

            if (isConditionMatch && isLifeStateMatch && isPopValid && checkFollowPop) {
                // Calls the private check directly, so listeners are told of the start only after
                // doPop succeeds.
                boolean checkAndBlockPop = performCheckAndBlockPop(ele);
                ProductionEnv.debugLog("PopCoordinator", "findElementToPop checkAndBlockPop: " + checkAndBlockPop);

                if (checkAndBlockPop) {
                    boolean canPop = ele.doPop();
                    ProductionEnv.debugLog("PopCoordinator", "findElementToPop doPop: " + canPop);
                    if (canPop) {
                        if (previous != null) {
                            currFollowCount++;
                        } else {
                            currFollowCount = 1;
                        }
                        notifyPopStart(ele);
                    } else {
                        // doPop failed, so the slot reserved just above is given back.
                        currPopElements.remove(ele);
                    }
                }
            }
        }
    }

    /**
     * With no previous pop any element may start. Otherwise the chain must be under followLimit,
     * the element must differ from the one that just ended, and both must accept the pairing.
     */
    private boolean checkFollowPop(PopElement previous, PopElement element) {
        if (previous == null) {
            return true;
        } else {
            return currFollowCount < followLimit
                    && (!previous.equals(element))
                    && previous.canBeFollowedBy(element)
                    && element.canFollow(previous);
        }
    }

    @Override
    public boolean isPriorityFourPopShowing() {
        // Only priority 4 is looked for; it is found only while such a pop is in currPopElements.
        for (PopElement popElement : currPopElements) {
            if (popElement.getPriority() == 4) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isPopShowing() {
        return !currPopElements.isEmpty();
    }

    @Override
    public void addPopElement(BasePopElement element) {
        // The list is created on the first add; adding the same element twice is not prevented.
        if (elements == null) {
            elements = new LinkedList<>();
        }
        // The element is attached before being listed and scanned, so it has the activity and
        // coordinator when its checks run.
        element.attach(activity, this);
        elements.add(element);
        popNext();
    }

    @Override
    public void setDisableAllPop(boolean disable) {
        // No scan runs here; after re-enabling, pops resume on the next event, lifecycle step or
        // add.
        this.disableAllPop = disable;
    }
}
