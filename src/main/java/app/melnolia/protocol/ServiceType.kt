package app.melnolia.protocol

/** Frame type of the phone service. */
const val FRAME_TYPE_PHONE = 6

/** Element data type: single inline value. */
const val PDT_VALUE = 0

/** Element data type: pointer. */
const val PDT_POINTER = 1
