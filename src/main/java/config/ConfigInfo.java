/*
 * Holds plain configuration records for the app's navigation. Launcher describes a button and what
 * a click opens, chosen by one of its integer launch-type codes. Tab pairs a title and icon with a
 * MyFragment subclass, and Hotline groups a label and icon with a list of GroupEntity phone
 * entries. Values are set only through constructors and read through getters. GroupEntity is
 * Parcelable so entries can travel in Android parcels, and Launcher is Serializable.
 */
package config;

import android.os.Parcel;
import android.os.Parcelable;

import fragment.MyFragment;

import java.io.Serializable;
import java.util.ArrayList;

public class ConfigInfo {

	/** Define a launcher button */
	public static class Launcher implements Serializable {
		/**
		 * Fixed version id for Java serialization; changing it makes previously serialized
		 * Launcher data fail to deserialize.
		 */
		private static final long serialVersionUID = 1L;

		/** Launcher performs a custom click action */
		public static final int LAUNCH_CUSTOM = 0;
		/** Launcher launches an Activity when clicked */
		public static final int LAUNCH_ACTIVITY = 7;
		/** Launcher launches a Fragment when clicked */
		public static final int LAUNCH_FRAGMENT = 35;
		/** Launcher launches a specific Tab when clicked */
		public static final int LAUNCH_TAB = 21;
		/** Launcher launches the locate screen when clicked */
		public static final int LAUNCH_LOCATE = 42;
		/** Launcher launches the user profile when clicked */
		public static final int LAUNCH_PROFILE = 49;

		private String _label;
		private String _name;
		private int _drawableRes;
		private boolean _hasCounter;
		private int _launchType;
		/**
		 * Stays -1 unless one of the tab-id constructors sets it; nothing checks it against the
		 * launch type.
		 */
		private int _associatedTabID = -1;
		/**
		 * Holds either an Activity or a Fragment class. getAssociatedActivity and
		 * getAssociatedFragment both return this same field, so the launch type decides how it is
		 * read.
		 */
		private Class<?> _associatedBaseClass = null;
		/**
		 * Stays 0 unless the constructor at the end of the tab-id chain, or its overload without
		 * hasCounter, supplies it.
		 */
		private int _extraFragmentInitValue = 0;

		/**
		 * Every other Launcher constructor reaches this base constructor through this(...)
		 * chaining, so these five values are always set.
		 */
		public Launcher(final String label, final String name,
				final int drawableRes, final boolean hasCounter,
				final int launchType) {
			super();
			this._label = label;
			this._name = name;
			this._drawableRes = drawableRes;
			this._hasCounter = hasCounter;
			this._launchType = launchType;
		}

		public Launcher(final String label, final String name,
				final int drawableRes, final boolean hasCounter,
				final int launchType, final int associatedTabID) {
			this(label, name, drawableRes, hasCounter, launchType);
			this._associatedTabID = associatedTabID;
		}

		/**
		 * Chains through the tab-id constructor, so one launcher can carry both a tab id and an
		 * extra fragment init value.
		 */
		public Launcher(final String label, final String name,
				final int drawableRes, final boolean hasCounter,
				final int launchType, final int associatedTabID,
				final int extraFragmentInitValue) {
			this(label, name, drawableRes, hasCounter, launchType,
					associatedTabID);
			this._extraFragmentInitValue = extraFragmentInitValue;
		}

		public Launcher(final String label, final String name,
				final int drawableRes, final boolean hasCounter,
				final int launchType, final Class<?> associatedBaseClass) {
			this(label, name, drawableRes, hasCounter, launchType);
			this._associatedBaseClass = associatedBaseClass;
		}

		/**
		 * The overloads without hasCounter delegate with false, so those launchers have no
		 * counter. For example, (label, name, icon, LAUNCH_TAB, 3) reaches the tab-id constructor
		 * with hasCounter false and tab id 3.
		 */
		public Launcher(final String label, final String name,
				final int drawableRes, final int launchType) {
			this(label, name, drawableRes, false, launchType);
		}

		public Launcher(final String label, final String name,
				final int drawableRes, final int launchType,
				final int associatedTabID) {
			this(label, name, drawableRes, false, launchType, associatedTabID);
		}

		public Launcher(final String label, final String name,
				final int drawableRes, final int launchType,
				final int associatedTabID, final int extraFragmentInitValue) {
			this(label, name, drawableRes, false, launchType, associatedTabID,
					extraFragmentInitValue);
		}

		public Launcher(final String label, final String name,
				final int drawableRes, final int launchType,
				final Class<?> associatedBaseClass) {
			this(label, name, drawableRes, false, launchType,
					associatedBaseClass);
		}

		public String getLabel() {
			return _label;
		}

		public String getName() {
			return _name;
		}

		public int getDrawableResID() {
			return _drawableRes;
		}

		public boolean hasCounter() {
			return _hasCounter;
		}

		public int getLaunchType() {
			return _launchType;
		}

		public int getAssociatedTabID() {
			return _associatedTabID;
		}

		public int getExtraFragmentInitValue() {
			return _extraFragmentInitValue;
		}

		/**
		 * Returns the same field as getAssociatedFragment; no check is made that the stored class
		 * is an Activity.
		 */
		public Class<?> getAssociatedActivity() {
			return _associatedBaseClass;
		}

		public Class<?> getAssociatedFragment() {
			return _associatedBaseClass;
		}

	}

	public static class Tab {
		private String _title;
		private String _tabName;
		private int _drawableIconResourceID;
		/**
		 * Held as a Class object rather than an instance, restricted by the bound to MyFragment
		 * subclasses.
		 */
		private Class<? extends MyFragment> _baseFragmentClass;

		public Tab(final String title, final String tabName,
				final int drawableResourceID,
				final Class<? extends MyFragment> baseFragmentClass) {
			super();
			this._title = title;
			this._tabName = tabName;
			this._drawableIconResourceID = drawableResourceID;
			this._baseFragmentClass = baseFragmentClass;
		}

		public String getTabName() {
			return _tabName;
		}

		public String getTitle() {
			return _title;
		}

		public int getDrawableIconResourceID() {
			return _drawableIconResourceID;
		}

		public Class<? extends MyFragment> getbaseFragmentClass() {
			return _baseFragmentClass;
		}
	}

	public static class Hotline {
		/**
		 * Both fields start empty, but the constructor always overwrites them with what it
		 * receives, including null.
		 */
		private String _name = "";
		private String _label = "";
		private int _drawableIconResourceID;
		private ArrayList<GroupEntity> _numbers;
		private int _id;

		public Hotline(final String label, final String name,
				final int drawableID, final int id, final ArrayList<GroupEntity> numbers) {
			super();
			_label = label;
			_name = name;
			_drawableIconResourceID = drawableID;
			// The list is stored by reference, not copied, so later changes made by the caller or
			// through getNumbers are visible here.
			_numbers = numbers;
			_id = id;
		}

		public String getName() {
			return _name;
		}

		public String getLabel() {
			return _label;
		}

		public int getIconDrawableId() {
			return _drawableIconResourceID;
		}

		public ArrayList<GroupEntity> getNumbers() {
			return _numbers;
		}

		/**
		 * Entry of a hotline. It contains : - a label - a phone number - a
		 * name - an id
		 */
		public static class GroupEntity implements Parcelable {
			private String _entityLabel;
			private String _entityName;
			private String _entityNumber;
			private int _entityID;

			/**
			 * The parameters run label, number, name, id, which differs from the field declaration
			 * order, so callers must pass the phone number second.
			 */
			public GroupEntity(final String label, final String number,
					final String name, final int id) {
				_entityLabel = label;
				_entityNumber = number;
				_entityName = name;
				_entityID = id;
			}

			/**
			 * Reads the values in exactly the order writeToParcel writes them: label, number,
			 * name, id. Reordering either side puts values into the wrong fields.
			 */
			private GroupEntity(Parcel in) {
				_entityLabel = in.readString();
				_entityNumber = in.readString();
				_entityName = in.readString();
				_entityID = in.readInt();
			}

			public String getLabel() {
				return _entityLabel;
			}

			public String getNumber() {
				return _entityNumber;
			}

			public String getName() {
				return _entityName;
			}

			public int getId() {
				return _entityID;
			}

			@Override
			public int describeContents() {
				// Returns 0 because the parcel carries only strings and an int, with no special
				// objects such as file descriptors.
				return 0;
			}

			@Override
			public void writeToParcel(Parcel dest, int flags) {
				dest.writeString(_entityLabel);
				dest.writeString(_entityNumber);
				dest.writeString(_entityName);
				dest.writeInt(_entityID);
			}

			/**
			 * Android looks up this static CREATOR to rebuild GroupEntity objects and arrays from
			 * a Parcel. createFromParcel delegates to the private Parcel constructor.
			 */
			public static final Parcelable.Creator<GroupEntity> CREATOR = new Parcelable.Creator<GroupEntity>() {
				@Override
				public GroupEntity createFromParcel(Parcel in) {
					return new GroupEntity(in);
				}

				@Override
				public GroupEntity[] newArray(int size) {
					return new GroupEntity[size];
				}
			};
		}
	}
}
