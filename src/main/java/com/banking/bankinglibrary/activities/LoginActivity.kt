package com.banking.bankinglibrary.activities

import androidx.appcompat.app.AppCompatActivity

/** Stand-in for the app's sign-in screen, which is not part of this library. */
class LoginActivity : AppCompatActivity()
