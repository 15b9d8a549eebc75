package com.talrerel.quadenix.visualization.gdxengine.basics3d.model;

import app.geometry.OrientedBox;
import app.geometry2.Ray2;
import app.geometry2.Ray2.HitDistance;
import app.main.DeviceInfo2;
import app.math.vector.Vector22;
import app.furniture.link.UnreferencedObjectException;
import app.scene3.CameraProvider;
import util.AppUtils;

import java.util.Comparator;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This class allow to manage some Objects references
 * This class implements Singleton pattern
 *
 */
public class Referencer {
	/**
	 * A class to hold all the interesting informations after picking an object.
	 *
	 */
	public static class Ticket {

		public static final class TicketEntry{

			private final HitDistance intersection;
			private final SimpleObj intersectedObj;

			private TicketEntry(HitDistance intersection, SimpleObj intersectedObj){
				this.intersection = intersection;
				this.intersectedObj = intersectedObj;
			}

			public SimpleObj getIntersectedObj() {
				return intersectedObj;
			}

			public HitDistance getIntersection() {
				return intersection;
			}
		}

		/**
		 * Ordered by hit distance only. Two hits at equal distance compare equal, so the later put
		 * replaces the earlier one and only one object per distance is kept.
		 */
		private final SortedMap<HitDistance, SimpleObj> objSortedMap = new TreeMap<HitDistance, SimpleObj>(new Comparator<HitDistance>() {
			@Override
			public int compare(HitDistance lhs, HitDistance rhs) {
				return Float.compare(lhs.value, rhs.value);
			}
		});

		private final boolean isLongClick;

		public Ticket(boolean longClick){
			isLongClick = longClick;
		}

		/**
		 * The nearest hit, or null when nothing was picked.
		 */
		public TicketEntry object() {
			TicketEntry ticketEntry = null;
			if (!objSortedMap.isEmpty()) {
				final HitDistance firstKey = objSortedMap.firstKey();
				ticketEntry = new TicketEntry(firstKey, objSortedMap.get(firstKey));
			}
			return ticketEntry;
		}

		/**
		 * Returns an iterable over the simpleObjs entries of the ticket.
		 *
		 * @return iterable over SimpleObjs entries of this ticket
         */
		public Iterable<SimpleObj> intersectedSimpleObj(){
			// Values come in ascending hit distance order.
			return objSortedMap.values();
		}

		public boolean isEmpty(){
			return objSortedMap.isEmpty();
		}

		public boolean isLongClick() {
			return isLongClick;
		}
	}

	/**
	 * Reference to the singleton instance
	 */
	private static Referencer instance;
	
	/**
	 * maintains a list of referenced {@link SimpleObj} objects
	 */
	private final CopyOnWriteArrayList<SimpleObj> pickableArrayList = new CopyOnWriteArrayList<SimpleObj>();
	private final CopyOnWriteArrayList<PhysicBody> physicBodyArrayList = new CopyOnWriteArrayList<PhysicBody>();
	private CameraProvider cameraProvider;

	private Referencer() {
	}
	
	/**
	 * Add a body reference in {@link #physicBodyArrayList}
	 */
	public static void addBody(final PhysicBody body) {
		if (!getInstance().physicBodyArrayList.contains(body)) {
			getInstance().physicBodyArrayList.add(body);
		}
		AppUtils.logError("Body Ref count +" + getInstance().physicBodyArrayList.size());
	}
	
	/**
	 * Remove the reference on the current instance
	 */
	public static void deleteInstance(){
		// Clears both lists. The next getInstance builds a fresh instance, without a camera
		// provider.
		if (instance != null) {
			instance.physicBodyArrayList.clear();
			instance.pickableArrayList.clear();
		}
		instance = null;
	}
	
	/**
	 * Return the object {@link PhysicBody body} if it found in {@link #physicBodyArrayList}
	 * 
	 * @param name the body name, compared ignoring case
	 * @return body
	 * @throws UnreferencedObjectException if no body has this name
	 */
	public static PhysicBody getBody(final String name) throws UnreferencedObjectException {
		for(final PhysicBody body : getInstance().physicBodyArrayList) {
			// The first match in insertion order wins.
			if(body.getName().equalsIgnoreCase(name)){
				return body;
			}
		}
		
		throw new UnreferencedObjectException(name);
	}

	/**
	 * Created on first use, and again after deleteInstance or removeAll.
	 */
	public static Referencer getInstance() {
		if (instance == null) {
			instance = new Referencer();
		}
		return instance;
	}

	private void pickObj2D(final Ticket ticket, final Vector22 pos, final boolean selectOnly){
		// The 2D pick uses a y axis flipped against screen height. For example, height 800 and y
		// 100 give 700. The ray pick below uses the unflipped position.
		final float screenHeight = ((DeviceInfo2) AppUtils.getDeviceInfo()).getScreenHeight();
		final Vector22 flippedY = new Vector22(pos.x, screenHeight - pos.y);
		for(final SimpleObj obj :  pickableArrayList){
			if ((selectOnly && obj.isSelectable()) || !selectOnly) {
				final HitDistance test = obj.get2DPick(flippedY);
				if (test.isValid()) {
					ticket.objSortedMap.put(test, obj);
				}
			}
		}
	}

	/**
	 * Remove all reference in this manager
	 */
	public static void removeAll() {
		// The loop runs over a snapshot of the list, so any list changes made during remove() do
		// not affect it.
		for (final Pickable pickable : getInstance().pickableArrayList) {
			pickable.remove();
		}
		clear();
		clearBodies();
		instance = null;
	}
	
	/**
	 * Remove a body reference in {@link #physicBodyArrayList}
	 */
	public static void removeBody(final PhysicBody body) {
		getInstance().physicBodyArrayList.remove(body);
		AppUtils.logError("Body Ref count -" + getInstance().physicBodyArrayList.size());
	}

	/**
	 * Add a object reference in {@link #pickableArrayList}
	 */
	public static void set(final SimpleObj obj) {
		if (!getInstance().pickableArrayList.contains(obj)) {
			getInstance().pickableArrayList.add(obj);
		}
		AppUtils.logError("Obj Ref count +" + getInstance().pickableArrayList.size());
	}

	/**
	 * Remove a object reference in {@link #pickableArrayList}
	 */
	public static void unset(final SimpleObj obj) {
		getInstance().pickableArrayList.remove(obj);
		AppUtils.logError("Obj Ref count -" + getInstance().pickableArrayList.size());
	}

	private void updateAllRefObjs() {
		for(final Pickable obj : pickableArrayList) {
			// cameraProvider must be set before this runs.
			obj.update(cameraProvider.camera);
		}
	}
	
	/**
	 * Returns the nearest body whose world bounding box is hit by the ray, other than the excluded one
	 * 
	 * @param ray the picking ray
	 * @param excluded the body to ignore
	 * @return the nearest body hit, or null if none
	 */
	public PhysicBody pickBody(final Ray2 ray, final PhysicBody excluded) {		
		final Iterator<PhysicBody> it = physicBodyArrayList.iterator();
		final TreeMap<Float, Pickable> bodyDistance = new TreeMap<Float, Pickable>();
		
		while(it.hasNext()) {	
			Pickable obj = it.next();
			// When the excluded body is a ComposedObj, a composed body with a parent is tested as
			// that parent. Excluding a parent therefore also skips its children, and a hit returns
			// the parent.
			if(obj instanceof ComposedObj) {
				final BasicObj parent = ((ComposedObj) obj).getParent();
				if(parent != null && excluded instanceof ComposedObj) {
					obj = ((ComposedObj) obj).getParent();
				}
			}
			
			if(obj != excluded) {
				final OrientedBox obb = obj.getWorldBoundingBox();
				if (obb != null) {
					final HitDistance intersection = obb.rayIntersect(ray);
					if (intersection.isValid()) {
						final float intersectionDistance = intersection.value;
						// Keyed by squared distance, which keeps the same order for non-negative
						// distances. Equal distances overwrite each other.
						bodyDistance.put(intersectionDistance * intersectionDistance, obj);
					}
				}
			}
		}
		
		if(!bodyDistance.isEmpty()) {
			return (PhysicBody) bodyDistance.get(bodyDistance.firstKey());
		} else {
			return null;
		}
	}
	
	/**
	 * Pick at the cursor (2D first, then with a ray) and return a ticket with every informations about which object has been picked (if any).
	 */
	public Ticket pickObj(final Vector22 pos, final boolean selectOnly, final boolean isLongClick) {
		final Ticket ticket = new Ticket(isLongClick);

		pickObj2D(ticket, pos, selectOnly);
		// 2D hits take priority; the ray test runs only when none were found. It needs
		// cameraProvider to be set.
		if (ticket.isEmpty()) {
			final Ray2 ray = cameraProvider.camera.getPickRay(pos.x, pos.y);
			for (SimpleObj simpleObj : pickableArrayList) {
				if (selectOnly && !simpleObj.isSelectable()) {
					continue;
				}
				final HitDistance test = simpleObj.intersect(ray);
				if (test.isValid()) {
					ticket.objSortedMap.put(test, simpleObj);
				}
			}
		}
		
		return ticket;
	}

	/**
	 * Clear all referenced objects
	 */
	private static void clear(){
		getInstance().pickableArrayList.clear();
	}

	private static void clearBodies(){
		getInstance().physicBodyArrayList.clear();
	}

	/**
	 * Update information about referenced objects arrayList
	 */
	public static void updateAllObjects(){
		getInstance().updateAllRefObjs();
	}
	
	/**
	 * The live list, not a copy.
	 */
	public CopyOnWriteArrayList<PhysicBody> getBodyList(){
		return physicBodyArrayList;
	}

	public void setCameraProvider(CameraProvider cameraProvider) {
		this.cameraProvider = cameraProvider;
	}
}
