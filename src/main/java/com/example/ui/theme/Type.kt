package com.example.ui.theme

import androidx.compose.material3.Typography

/** The same in both modes; Material's default type scale on the system fonts (the app ships no font files). */
val valhallaTypography = Typography()
