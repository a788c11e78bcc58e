package com.elnoren.mobile.group;

/** Topic helper; MoveTopicToFolderActivity only declares a field of this type. */
public class TopicHelper {
}
