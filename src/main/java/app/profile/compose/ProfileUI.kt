package app.profile.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.material.Divider
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import app.event.ui.ProfileViewViewModel
import com.evrizo.mobile.android.DirectoryField
import com.evrizo.mobile.android.R
import com.evrizo.mobile.android.Role
import com.evrizo.mobile.android.rx.services.contacts.model.CombinedContactInfo

/**
 * The longest presence note the edit screen accepts.
 */
private const val NOTE_MAX_LENGTH = 250

/**
 * The profile screen (ProfileViewFragment): a top bar with the presence title and a back button,
 * and the profile list below it.
 */
@Composable
fun mainView(
    model: ProfileViewViewModel,
    onNavigateUp: () -> Unit,
    startCropper: () -> Unit,
    showRoleDialog: (String) -> Unit,
    showEditDialog: (String, String, String, Boolean) -> Unit,
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = ProfileUiLambdas.presenceTitleLambda,
                navigationIcon = { MainIconButtonContent(onNavigateUp) },
                backgroundColor = colorResource(R.color.actionbar_color)
            )
        }
    ) { padding ->
        MainContent(model, startCropper, showRoleDialog, showEditDialog, padding)
    }
}

/**
 * The profile list: the header with photo and name (a tap changes the photo), the role (a tap
 * chooses another), the note (a tap edits it), the e-mail address, the phone numbers and the
 * directory fields (a tap on a visible one edits it). Pulling down reloads it.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun profileView(
    viewModel: ProfileViewViewModel,
    onPhotoClick: () -> Unit,
    onRoleClick: (String) -> Unit,
    onEditClick: (String, String, String, Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    val contactInfo = observe(viewModel.getContactInfo())
    val directoryFields = observe(viewModel.getDirectoryFields())
    val refreshing = viewModel.getRefreshingFlow().collectAsState()
    val refreshState = rememberPullRefreshState(refreshing.value, remember(viewModel) { ReloadAction(viewModel) })

    Box(modifier = modifier.fillMaxSize().pullRefresh(refreshState)) {
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            if (getContactInfo(contactInfo) != null) {
                item { ContactInfoItemContent(onPhotoClick, contactInfo) }
                item(content = ProfileUiLambdas.firstItemLambda)
                item { RoleItemContent(onRoleClick, contactInfo) }
                item { NoteItemContent(onEditClick, contactInfo) }
                item(content = ProfileUiLambdas.secondItemLambda)
                item { ProfileEmailItem(contactInfo) }
                val tels: List<Any?> = getContactInfo(contactInfo)!!.vcardDTO.getDescription().getTels()
                items(
                    tels.size,
                    null,
                    ItemTypeByIndex(NullItemType, tels)
                ) { index -> TelItem(tels, index) }
            }
            val fields: List<Any?> = directoryFields.value ?: emptyList<DirectoryField>()
            items(
                fields.size,
                null,
                ItemTypeByIndex(NullItemType, fields)
            ) { index -> DirectoryFieldItem(fields, onEditClick, index) }
        }
        PullRefreshIndicator(refreshing.value, refreshState, Modifier.align(Alignment.TopCenter))
    }
}

/**
 * The edit screen of one profile item (EditProfileItemDialogFragment): the label as title, a
 * button that closes, a save action and the text field. Saving an unchanged value closes; a
 * changed note goes to onSubmit, a changed directory field to onNavigateUp with its id.
 */
@Composable
fun editableView(
    itemId: String,
    label: String,
    value: String,
    isNote: Boolean,
    onNavigateUp: (String, String) -> Unit,
    onSubmit: (String) -> Unit,
    onClose: () -> Unit,
) {
    val state = remember(value) { mutableStateOf(value) }
    val keyboardController = LocalSoftwareKeyboardController.current
    Scaffold(
        topBar = {
            TopAppBar(
                title = { TitleTextLambda(label) },
                navigationIcon = { IconButtonLambda(onClose) },
                actions = { TopAppBarContent(value, state, onClose, isNote, onSubmit, onNavigateUp, itemId) },
                backgroundColor = colorResource(R.color.actionbar_color)
            )
        }
    ) { padding ->
        // A note is cut at its maximum length; other fields stay on one line.
        TextField(
            value = state.value,
            onValueChange = if (isNote) LengthLimitedInput(NOTE_MAX_LENGTH, state)
            else SingleLineTextHandler { state.value = it },
            label = { ProfileTextContent(label) },
            trailingIcon = { ClearTextIconContent(state.value, remember(state) { ClearTextAction(state) }) },
            singleLine = !isNote,
            keyboardActions = KeyboardActions(onDone = DismissOnReceive(keyboardController)),
            modifier = Modifier.padding(padding).padding(16.dp).fillMaxWidth()
        )
    }
}

/**
 * The role dialog (RoleViewDialogFragment): the roles of the user config, the current one
 * checked; a tap reports the chosen role's id.
 */
@Composable
fun topBarWithRoleView(
    role: Role?,
    onRoleSelect: (String) -> Unit,
    onBackClick: () -> Unit,
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = ProfileUiLambdas.roleTitleLambda,
                navigationIcon = { TopBarBackButton(onBackClick) },
                backgroundColor = colorResource(R.color.actionbar_color)
            )
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.padding(padding).fillMaxSize(),
            content = RoleListContent(role, onRoleSelect)
        )
    }
}

/**
 * The profile's header: the photo (the default avatar while there is none) and the name with the
 * company below it. A tap anywhere on it runs onClick.
 */
@Composable
internal fun headerView(onClick: () -> Unit, contact: CombinedContactInfo, modifier: Modifier = Modifier) {
    val name = listOfNotNull(contact.contactDTO.firstname, contact.contactDTO.lastname)
        .filter { it.isNotEmpty() }.joinToString(" ")
    Column(
        modifier = modifier.fillMaxWidth().clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        val photoModifier = Modifier.size(96.dp).clip(CircleShape)
        if (contact.bitmap != null) {
            Image(
                bitmap = contact.bitmap.asImageBitmap(),
                contentDescription = name,
                contentScale = ContentScale.Crop,
                modifier = photoModifier
            )
        } else {
            Image(
                painter = painterResource(R.drawable.user_default_avatar),
                contentDescription = name,
                modifier = photoModifier
            )
        }
        Text(text = name, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        if (!contact.contactDTO.company.isNullOrEmpty()) {
            Text(text = contact.contactDTO.company)
        }
    }
}

/**
 * One row of the profile list: the label above the value, and a divider below when showDivider.
 * Unless readOnly, a tap runs onClick with the value, or, when canRead, onEdit with the row's id,
 * label, value and whether it is written as a note (canWrite).
 */
@Composable
internal fun readOnlyOptionsItem(
    id: String,
    label: String,
    value: String,
    canRead: Boolean,
    canWrite: Boolean,
    showDivider: Boolean,
    readOnly: Boolean,
    onClick: ((String) -> Unit)?,
    onEdit: ((String, String, String, Boolean) -> Unit)?,
) {
    val clickable = !readOnly && (onClick != null || (canRead && onEdit != null))
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = clickable) {
                if (onClick != null) {
                    onClick(value)
                } else if (onEdit != null) {
                    onEdit(id, label, value, canWrite)
                }
            }
            .padding(horizontal = 16.dp, vertical = 8.dp)
    ) {
        Text(text = label, fontSize = 12.sp, color = colorResource(R.color.accent_color))
        Text(text = value, fontSize = 16.sp)
    }
    if (showDivider) {
        itemDivider()
    }
}

/**
 * One role of the role dialog: its name, checked when it is the current role. A tap selects it.
 */
@Composable
internal fun roleListItems(roleItem: Role, isSelected: Boolean, onSelect: (String) -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onSelect(roleItem.id) }
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text = roleItem.name ?: "", modifier = Modifier.weight(1f))
        if (isSelected) {
            Icon(
                imageVector = Icons.Filled.Check,
                contentDescription = "",
                tint = colorResource(R.color.accent_color)
            )
        }
    }
}

/**
 * A full-width divider in the list's divider colour.
 */
@Composable
internal fun itemDivider() {
    Divider(
        modifier = Modifier.background(colorResource(R.color.view_background_color)),
        color = colorResource(R.color.evrizo_divider_color)
    )
}

/**
 * The contact shown by the profile screen, or null until it is loaded.
 */
internal fun getContactInfo(contactInfo: State<CombinedContactInfo?>): CombinedContactInfo? = contactInfo.value

/**
 * The LiveData's value as Compose state, observed while the calling composable is composed.
 */
@Composable
private fun <T> observe(liveData: LiveData<T>): State<T?> {
    val state = remember(liveData) { mutableStateOf(liveData.value) }
    DisposableEffect(liveData) {
        val observer = Observer<T> { state.value = it }
        liveData.observeForever(observer)
        onDispose { liveData.removeObserver(observer) }
    }
    return state
}
