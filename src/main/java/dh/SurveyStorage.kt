package dh

import android.content.SharedPreferences

/** Where the survey's answers would be kept; nothing stores them yet. */
class SurveyStorage(repository: SharedPreferences)
