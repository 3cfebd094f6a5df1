package app.event.ui
