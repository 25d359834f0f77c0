package com.ralbedor.thedailywheel.messaging.data;

public class StaticConfig {
	/**
	 * Empty until assigned; no field here is final, so any code can reassign it.
	 */
	public static String UID ="";
	
	/**
	 * Message view types are told apart only by value, so the user and friend types must stay
	 * distinct.
	 */
	public static int VIEW_TYPE_USER_MESSAGE = 0;
	public static int VIEW_TYPE_FRIEND_MESSAGE = 1;
	public static String STR_DEFAULT_BASE64 = "default";

	public static String INTENT_KEY_GROUP = "group";
	public static String INTENT_KEY_ONLY_GROUPS = "onlyGroups";

	// key to find out chat room id
	public static String INTENT_KEY_CHAT_ROOM_ID = "roomid";

	// key to enable auto refresh
	public static String INTENT_KEY_AUTO_REFRESH = "autoRefresh";

	// key to store messageId
	public static String INTENT_KEY_MESSAGE_ID = "messageId";
	public static String INTENT_KEY_MEDIA_TYPE = "mediaType";

	// key to store & retrieve avatarsMap
	public static String INTENT_KEY_AVATARS_MAP = "avatarsMap";

}
