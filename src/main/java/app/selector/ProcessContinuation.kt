package app.selector
