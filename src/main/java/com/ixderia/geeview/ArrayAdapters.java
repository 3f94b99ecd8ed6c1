/*
 * Groups data holders for images and device entries together with the ArrayAdapter subclasses that
 * turn lists of them into rows. The BBList adapters share one base class. Its getView reuses or
 * inflates a row from the layout resource and records the item for that position, and each
 * subclass then reads that item to fill its views. BBListInfo keeps its connection type within the
 * three connection constants by clamping any other value to UNKNOWN. FWUpdateListInfo pairs an old
 * and a new version of a model and decides at construction whether the new one is higher.
 */
package com.ixderia.geeview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixderia.geeview.network.Protocol;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Fields declared in an interface are implicitly public static final, and nested classes are
 * implicitly public static. So every holder and adapter here, even those written without
 * modifiers, is reachable as ArrayAdapters.X without an outer instance.
 */
public interface	ArrayAdapters
{
	// Constants of Blackbox Connect Type ------------------------------------------------------------------
	final static int		BLACKBOX_CONNECTION_TYPE_UNKNOWN = 0;
	/**
	 * The range checks in BBListInfo treat UNKNOWN as the lowest and WIFIP2P as the highest legal
	 * value. A new type must lie between them or those checks must change. For example, 1 is kept
	 * but 3 becomes UNKNOWN.
	 */
	final static int		BLACKBOX_CONNECTION_TYPE_WIFI = 1;
	final static int		BLACKBOX_CONNECTION_TYPE_WIFIP2P = 2;
	
	/**
	 * Pairs a bitmap with its file name. toString returns the file name, which is the text a plain
	 * ArrayAdapter row shows for an item.
	 */
	final static public class	SelectImageInfo
	{
		private Bitmap		image;
		private String 		fileName;
		
		public SelectImageInfo(Bitmap image, String fileName)
		{
			this.image = image;
			this.fileName = fileName;
		}
		
		@Override
		public String toString()
		{
			return( fileName );
		}
		
		public Bitmap getImage()
		{
			return( image );
		}
		
		public void setImage(Bitmap image)
		{
			this.image = image;
		}
	
		public String getFileName()
		{
			return( fileName );
		}
		
		public void setFileName(String fileName)
		{
			this.fileName = fileName;
		}
	}
	
	// We have more information than SelectImageInfo.
	final static public class	SavedImageInfo
	{
		private Bitmap		image;
		private String 		fileName;
		private String		dateName;
		
		public SavedImageInfo(Bitmap image, String fileName)
		{
			this.image = image;
			this.fileName = fileName;
			
			// dateName comes from the text after the first comma, split on single spaces, with its
			// third and fourth tokens joined by a comma. For "pic,a b 0101 1200.jpg" the tokens
			// are a, b, 0101 and 1200.jpg, so dateName becomes "0101,1200.jpg". A space right
			// after the comma yields an empty first token. A name with no comma or fewer than four
			// tokens throws ArrayIndexOutOfBoundsException. setFileName does not recompute
			// dateName.
			String	[]parts = fileName.split(",");
			parts = parts[1].split(" ");
			
			dateName = parts[2] + "," + parts[3];
		}
		
		@Override
		public String toString()
		{
			return( fileName );
		}
		
		public Bitmap getImage()
		{
			return( image );
		}
		
		public void setImage(Bitmap image)
		{
			this.image = image;
		}
	
		public String getFileName()
		{
			return( fileName );
		}
		
		public void setFileName(String fileName)
		{
			this.fileName = fileName;
		}
		
		public String getDateName()
		{
			return( dateName );
		}
		
		public void setDateName(String dateName)
		{
			this.dateName = dateName;
		}
	}
	
	
	final static public class	SavedImageAdapter extends ArrayAdapter<SavedImageInfo>
	{
		private final String	CLASS_NAME = "SavedImageAdapter.class";
		
		private Context		context;
		
		public SavedImageAdapter(Context context, int resource, ArrayList<SavedImageInfo> objects)
		{
			super(context, resource, objects);
			this.context = context;
		}
		
		/**
		 * Hands back convertView as given, without inflating a row or binding the item into it.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			return( convertView );
		}
	}
	

	
	
	
	// --------------------------------------------------------------------------------------
	//
	// Blackbox List Handler (window list, table list, modify list / delete list
	final static public class	BBListInfo implements Serializable
	{
		/**
		 * Kept fixed so serialized instances remain readable while the field layout stays
		 * compatible. Changing it makes earlier serialized objects fail to deserialize with
		 * InvalidClassException.
		 */
		private static final long 		serialVersionUID = 8216940409029367298L;
		
		public String				bbName;
		public String				bbSerial;
		public String				bbPassword;
		public String				manual_name;
		public String				bbSSID;
		public String				bbNickname;
		
		public Protocol.VERSION_INFO	ver;
		public String				fwprefix;
		
		public int					bbOem;
		public int					changepwd;
		
		// If camera found over Wi-Fi Station or Wi-Fi direct connection.
		// the 'connection_type' field is updated.
		public int					connection_type;
		
		public boolean				backCamera;
		public boolean				support_event_service;
		public boolean				support_adas;
		public int					bbLanguage;
		public boolean				support_nightvision;
		/**
		 * toString reads indexes 0 and 1, so any array stored here needs at least two elements.
		 */
		public int					[]adas_linepos;
		public int					resolution;
		public boolean				support_mirror;
		
		public BBListInfo(String bbName,
				String bbSerial,
				String bbPassword,
				int bbOem,
				boolean backCamera,
				String bbSSID,
				int changepwd,
				Protocol.VERSION_INFO ver,
				String fwprefix,
				int connection_type,
				boolean support_event_service,
				int bbLanguage,
				boolean support_adas,
				boolean support_nightvision,
				boolean support_mirror)
		{
			this.connection_type = BLACKBOX_CONNECTION_TYPE_UNKNOWN;
			
			this.bbName = bbName;
			this.bbSerial = bbSerial;
			this.bbPassword = bbPassword;
			this.bbOem = bbOem;
			this.backCamera = backCamera;
			this.bbSSID = bbSSID;
			this.changepwd = changepwd;
			// The nickname starts empty rather than null, which BBListAdapter relies on when it
			// tests its length.
			this.bbNickname = "";
			this.ver = ver;
			this.fwprefix = fwprefix;
			
			// Out-of-range types fall back to UNKNOWN, so 7 and -1 both store 0. setConnType
			// applies the same rule.
			if( (connection_type < BLACKBOX_CONNECTION_TYPE_UNKNOWN) || (connection_type > BLACKBOX_CONNECTION_TYPE_WIFIP2P) )
				this.connection_type = BLACKBOX_CONNECTION_TYPE_UNKNOWN;
			else
				this.connection_type = connection_type;
			
			this.support_event_service = support_event_service;
			this.support_adas = support_adas;
			// Language and resolution start at -1, and both ADAS line positions at 0, until their
			// setters run.
			this.bbLanguage = -1;
			this.support_nightvision = support_nightvision;
			this.adas_linepos = new int[2];
			this.adas_linepos[0] = 0;
			this.adas_linepos[1] = 0;
			this.resolution = -1;
			this.support_mirror = support_mirror;
		}
		
		@Override
		public String toString()
		{
			// Builds a multi-line dump with one field per line, except that the service flag,
			// language and ADAS flag share a line. The last line has no trailing newline.
			String		text = "";
			
			text += "Name : " + bbName + "\n";
			text += "Serial : " + bbSerial + "\n";
			text += "Pass : " + bbPassword + "\n";
			text += "OEM : " + bbOem + "\n";
			text += "BACK CAM : " + backCamera + "\n";
			text += "SSID : " + bbSSID + "\n";
			text += "CHANGE PWD : " + changepwd + "\n";
			text += "NICKNAME : " + bbNickname + "\n";
			text += "VER : " + ver + "\n";
			text += "FWPREFIX : " + fwprefix + "\n";
			text += "ConnType : " + connection_type + "\n";
			text += "support event notify service : " + support_event_service + " Language : " + bbLanguage + " support_adas : " + support_adas + "\n";
			text += "support nightvision : " + support_nightvision + "\n";
			text += "adasLinepos : " + adas_linepos[0] + "," + adas_linepos[1] + "\n";
			text += "support mirror : " + support_mirror;
			
			return( text );
		}
		
		public void setManualName(String manu_name)
		{
			this.manual_name = manu_name;
		}
		
		public void cleanManualName()
		{
			this.manual_name = null;
		}
		
		public String getManualName()
		{
			return (manual_name);
		}
		
		public void setSupport_adas(boolean support_adas)
		{
			this.support_adas = support_adas;
		}
		
		public boolean isSupport_adas()
		{
			return( this.support_adas );
		}
		
		public void setLanguage(int bbLanguage)
		{
			this.bbLanguage = bbLanguage;
		}
		
		public int getLanguage()
		{
			return (this.bbLanguage);
		}
		
		public void setSupportNotifyService(boolean support_event_service)
		{
			this.support_event_service = support_event_service;
		}
		
		public boolean getSupportNotifyService()
		{
			return (this.support_event_service);
		}
		
		public void setConnType(int conn_type)
		{
			if( (conn_type < BLACKBOX_CONNECTION_TYPE_UNKNOWN) || (conn_type > BLACKBOX_CONNECTION_TYPE_WIFIP2P) )
				this.connection_type = BLACKBOX_CONNECTION_TYPE_UNKNOWN;
			else
				this.connection_type = conn_type;
		}
		
		public int getConnType()
		{
			return (connection_type);
		}
		
		public void setFWPreFix(String fwprefix)
		{
			this.fwprefix = fwprefix;
		}
		
		public String getFWPreFix()
		{
			return (fwprefix);
		}
		
		public Protocol.VERSION_INFO getVersion()
		{
			return (ver);
		}
		
		// Parses "major.minor.patch.ext" into the current version object.
		public void setVersion(String version)
		{
			// Null or empty input replaces ver with a fresh zeroed version instead of parsing.
			if( (version==null) || (version.length()<=0) )
			{
				this.ver = new Protocol.VERSION_INFO();
				this.ver.setMajor(0);
				this.ver.setMinor(0);
				this.ver.setPatch(0);
				this.ver.setExt(0);
			}
			else
			{
				int idx = version.indexOf('.');
				int cur_idx = 0;
				String	sub_str = null;
				
				sub_str = version.substring(cur_idx, idx);
				this.ver.setMajor(Integer.parseInt(sub_str));
				cur_idx = idx + 1;
				
				idx = version.indexOf('.', cur_idx);
				sub_str = version.substring(cur_idx, idx);
				this.ver.setMinor(Integer.parseInt(sub_str));
				cur_idx = idx + 1;
				
				idx = version.indexOf('.', cur_idx);
				sub_str = version.substring(cur_idx, idx);
				this.ver.setPatch(Integer.parseInt(sub_str));
				cur_idx = idx + 1;
				
				sub_str = version.substring(cur_idx);
				this.ver.setExt(Integer.parseInt(sub_str));
			}
		}
		
		public void setVersion(Protocol.VERSION_INFO ver)
		{
			this.ver = ver;
		}
		
		public void initVersion()
		{
			// Produces the same zeroed state that setVersion gives for null or empty text.
			this.ver = new Protocol.VERSION_INFO();
			this.ver.setMajor(0);
			this.ver.setMinor(0);
			this.ver.setPatch(0);
			this.ver.setExt(0);
		}
		
		public void setNickName(String bbNickname)
		{
			this.bbNickname = bbNickname;
		}
		
		public String getNickName()
		{
			return( bbNickname );
		}
		
		public void setChangepwd(int changepwd)
		{
			this.changepwd = changepwd;
		}
		
		public int getChangepwd()
		{
			return( changepwd );
		}
		
		public void setSSID(String ssid)
		{
			this.bbSSID = ssid;
		}
		
		public String getBbSSID()
		{
			return( bbSSID );
		}
		
		public void setBackCamera(boolean backCamera)
		{
			this.backCamera = backCamera;
		}
		
		public boolean getBackCamera()
		{
			return( backCamera );
		}
		
		public void setBbOem(int bbOem)
		{
			this.bbOem = bbOem;
		}
		
		public int getBbOem()
		{
			return( bbOem );
		}
		
		public void setBbPassword(String bbPassword)
		{
			this.bbPassword = bbPassword;
		}
		
		public String getBbPassword()
		{
			return(bbPassword);
		}
		
		
		// Returns bbName only.
		public String getDvrName()
		{
			return( bbName );
		}
		
		public void setBbName(String bbName)
		{
			this.bbName = bbName;
		}
		
		public String getBbSerial()
		{
			return( bbSerial );
		}
		
		public void setBbSerial(String bbSerial)
		{
			this.bbSerial = bbSerial;
		}

		public boolean isSupport_nightvision() {
			return support_nightvision;
		}

		public void setSupport_nightvision(boolean support_nightvision) {
			this.support_nightvision = support_nightvision;
		}

		/**
		 * Returns the stored array itself, so writes by the caller change this entry.
		 */
		public int[] getAdas_linepos() {
			return adas_linepos;
		}

		public void setAdas_linepos(int[] adas_linepos) {
			this.adas_linepos = adas_linepos;
		}

		public int getResolution() {
			return resolution;
		}

		public void setResolution(int resolution) {
			this.resolution = resolution;
		}

		public boolean isSupport_mirror() {
			return support_mirror;
		}

		public void setSupport_mirror(boolean support_mirror) {
			this.support_mirror = support_mirror;
		}
	}
	
	// --------------------------------------------------------------------------------------
	// *** -------------- *** -------------- Adapters -------------- *** --------------- *** //
	// --------------------------------------------------------------------------------------
	
	
	class BBListAdapterBehavior extends ArrayAdapter<BBListInfo>
	{
		private final String	CLASS_NAME = "BBListAdapterBehavior.class";
		
		/**
		 * ArrayAdapter keeps the list passed to it as its backing list, so this field and getItem
		 * see the same entries.
		 */
		private ArrayList<BBListInfo>		thisArrayList;
		private Context				context;
		private int					resource;
		
		// Set to the item at parameter 'position' of getView()
		private BBListInfo			thisBBListInfo;
		
		public BBListAdapterBehavior(Context context, int resource, ArrayList<BBListInfo> objects)
		{
			super(context, resource, objects);
			
			this.thisArrayList = objects;
			this.context = context;
			this.resource = resource;
		}
		
		/**
		 * Returns convertView, or a row inflated from the adapter's resource when no recycled view
		 * is passed in.
		 */
		private View getInflaterView(View convertView)
		{
			View		layout = convertView;
			
			// A recycled row is reused as is. Only when none is passed is a new row inflated, and
			// with no parent, so the root's layout params from the resource are not applied.
			if( convertView == null )
			{
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				layout = inflater.inflate(resource, null);
			}
			
			return( layout );
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View		layout = getInflaterView(convertView);
			// Recorded after the row is obtained so that subclasses calling super.getView and then
			// getThisBBListInfo read the item for this same position. The field is overwritten on
			// each call and is valid only until the next getView.
			thisBBListInfo = getItem(position);
			
			return( layout );
		}
		
		
		// Returns the item of the last getView() call.
		protected BBListInfo getThisBBListInfo()
		{
			return( thisBBListInfo );
		}
	}
	

	/**
	 * Fills each row's image, title and info text from the item the base getView recorded, so
	 * super.getView must run first.
	 */
	final static public class BBListAdapter extends BBListAdapterBehavior
	{
		private final String		CLASS_NAME = "BBListAdapter.class";
		
		public BBListAdapter(Context context, int resource, ArrayList<BBListInfo> objects)
		{
			super(context, resource, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View		layout = super.getView(position, convertView, parent);
			// The title is the nickname when non-empty, otherwise bbName. The info line is the
			// SSID, two spaces, then the version's getVersion() text. The nickname and version
			// must be non-null here.
			BBListInfo	item = getThisBBListInfo();

			((ImageView)layout.findViewById(R.id.geeview_item_image)).setImageResource(ModelImage.getModelImage(getContext(), item.bbName));
			((TextView)layout.findViewById(R.id.geeview_item_name)).setText(item.getNickName().length() > 0 ? item.getNickName() : item.bbName);
			((TextView)layout.findViewById(R.id.geeview_item_info)).setText(item.bbSSID + "  " + item.getVersion().getVersion());

			return( layout );
		}
	}
	
	
	/**
	 * Only inflates or reuses the row and records its item through the base class; it fills no
	 * views in the row.
	 */
	final static public class DeleteBBListAdapter extends BBListAdapterBehavior
	{
		private final String				CLASS_NAME = "DeleteBBListAdapter.class";
		
		private CheckBox						checkBox;
		
		public DeleteBBListAdapter(Context context, int resource, ArrayList<BBListInfo> objects)
		{
			super(context, resource, objects);
			checkBox = null;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View		layout = super.getView(position, convertView, parent);

			return( layout );
		}
	}
	
	
	/**
	 * Behaves like the base adapter: rows are inflated or reused and the item is recorded, with
	 * nothing bound into them.
	 */
	final static public class ModifyBBListAdapter extends BBListAdapterBehavior
	{
		private final String		CLASS_NAME = "ModifyBBListAdapter.class";
		
		public ModifyBBListAdapter(Context context, int resource, ArrayList<BBListInfo> objects)
		{
			super(context, resource, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View		layout = super.getView(position, convertView, parent);
			
			return( layout );
		}
	}
	
	
	/**
	 * Any check-state change makes the owning adapter call notifyDataSetChanged, so the list
	 * redraws its visible rows through getView.
	 */
	class OnDelBBListCheckedChangeListener implements CompoundButton.OnCheckedChangeListener
	{
		private int							position;
		private BBListInfo					thisBBListInfo;
		private BBListAdapterBehavior		parent;
		
		public OnDelBBListCheckedChangeListener(BBListAdapterBehavior parent, BBListInfo bbListInfo, int position)
		{
			this.parent = parent;
			this.thisBBListInfo = bbListInfo;
			this.position = position;
		}
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			parent.notifyDataSetChanged();
		}
		
	}
	
	
	// Constants list for Dvr list handler -------------------------------------------------------------
	final static public int		DVR_LIST_TYPE_NORMAL = 0;
	final static public int		DVR_LIST_TYPE_DEL = 1;
	final static public int		DVR_LIST_TYPE_MODIFY = 2;
	
	/**
	 * update is computed once in the constructor. Later changes to the version fields or their
	 * objects do not refresh it.
	 */
	final static public class FWUpdateListInfo {
		public String model;
		public Protocol.VERSION_INFO oldver;
		public Protocol.VERSION_INFO newver;
		public String date;
		public String file_path;
		public String nickname;
		public boolean update;
		public String ssid;

		public FWUpdateListInfo(String model, Protocol.VERSION_INFO oldver, Protocol.VERSION_INFO newver, String date, String file_path, String nickname, String ssid) {
			this.oldver = new Protocol.VERSION_INFO();
			this.newver = new Protocol.VERSION_INFO();

			this.model = model;
			this.oldver = oldver;
			this.newver = newver;
			this.date = date;
			this.file_path = file_path;
			this.nickname = nickname;
			this.update = compVersion(oldver, newver);
			this.ssid = ssid;
		}

		@Override
		public String toString() {
			return this.model;
		}

		public String getModel() {
			return model;
		}

		public Protocol.VERSION_INFO getOldVersion() {
			return oldver;
		}

		public Protocol.VERSION_INFO getNewVersion() {
			return newver;
		}

		public String getDate() {
			return date;
		}

		public String getFilePath() {
			return file_path;
		}
		
		public String getNickname() {
			return nickname;
		}

		public boolean getUpdate() {
			return update;
		}

		public String getSSID() {
			return ssid;
		}
		
		public String getListText() {
			return model + "  " + oldver.getMajor() + "." + oldver.getMinor() + "." + oldver.getPatch() + "." + oldver.getExt()+
					" -> " + newver.getMajor() + "." + newver.getMinor() + "." + newver.getPatch() + "." + newver.getExt()+
					"  " + nickname;
		}

		public boolean compVersion(Protocol.VERSION_INFO oldver, Protocol.VERSION_INFO newver) {
			// true when newver is newer than oldver
			if (newver.getMajor() > oldver.getMajor()) {
				return true;
			} else if (newver.getMajor() == oldver.getMajor()) {
				if(newver.getMinor() > oldver.getMinor()) {
					return true;
				} else if (newver.getMinor() == oldver.getMinor()) {
					if (newver.getPatch() > oldver.getPatch()) {
						return true;
					} else if (newver.getPatch() == oldver.getPatch()) {
						return newver.getExt() > oldver.getExt();
					}
				}
			}
			return false;
		}
	}
}
