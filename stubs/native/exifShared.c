/* Stand-in for libexifShared, the EXIF library that com.pridatix.edit.Edit only loads: it has no functions. */
